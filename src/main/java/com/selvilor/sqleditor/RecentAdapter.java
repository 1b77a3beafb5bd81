/*
 * Feeds recent-database rows from the shared list to a list view. getView inflates a light or dark
 * row layout, caches its three child views in a RecentViewHolder tag, and fills them from the
 * RecentItem at that position. getItem and getItemId return the position itself, not the item.
 */
package com.selvilor.sqleditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

final class RecentAdapter extends BaseAdapter {
	protected ArrayList items = null;
	protected LayoutInflater inflater;
	final RecentFragment owner;

	public RecentAdapter(RecentFragment recentFragment, Context context, ArrayList data) {
		owner = recentFragment;
		items = data;
		inflater = LayoutInflater.from(context);
	}

	public final int getCount() {
		// A null list counts as empty, so no rows are requested.
		return items == null ? 0 : items.size();
	}

	public final Object getItem(int position) {
		return Integer.valueOf(position);
	}

	public final long getItemId(int position) {
		return Long.valueOf(position);
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		RecentViewHolder viewHolder = null;

		// A new row is inflated only when no recycled view is passed and the owner's signatureOk
		// flag is still true.
		if ((convertView == null) && owner.signatureOk) {
			if (SQLiteEditor.isCurrentThemeLight()) {
				convertView = inflater.inflate(
						R.layout.list_item_bookmark_light, null);
			} else {
				convertView = inflater.inflate(R.layout.list_item_bookmark,
						null);
			}
			viewHolder = new RecentViewHolder(this);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.app_name);
			viewHolder.subtitle = (TextView) convertView
					.findViewById(R.id.db_name);

			convertView.setTag(viewHolder);
		} else {
			// Recycled rows reuse the holder stored in their tag and skip the findViewById
			// lookups.
			viewHolder = (RecentViewHolder) convertView.getTag();
		}

		RecentItem recentItem = (RecentItem) items.get(position);
		// With an app name, the title is the app and the subtitle the file name; without one, the
		// title is the file name and the subtitle its directory.
		if (recentItem.getAppName() != null) {
			viewHolder.title.setText(recentItem.getAppName());
			viewHolder.subtitle.setText(recentItem.getName()); // filename
		} else {
			viewHolder.title.setText(recentItem.getName()); // filename
			viewHolder.subtitle.setText(recentItem.getDirectory());
		}
		// Rows whose history entry has no stored icon fall back to the generic database drawable.
		if (recentItem.getIcon() != null) {
			viewHolder.icon.setImageDrawable(recentItem.getIcon());
		} else {
			viewHolder.icon.setImageResource(R.drawable.database);
		}
		
		return convertView;
	}

}
