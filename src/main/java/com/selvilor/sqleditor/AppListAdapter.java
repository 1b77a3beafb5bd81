/*
 * Backs the app list with rows built from the AppEntry objects in the given list, sharing state
 * with AppListFragment. getView fills a recycled or new row, then queues the shown entry in the
 * fragment's pendingApps under appsLock. IconLoaderThread takes entries from there to load their
 * icons. The package name check in the constructor can clear the fragment's signatureValid flag,
 * which getView reads before inflating a row.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

final class AppListAdapter extends BaseAdapter
{
	/**
	 * Held by reference as passed in; a null list makes getCount report zero rows.
	 */
	public ArrayList items = null;
	final AppListFragment owner;
	protected LayoutInflater inflater;

	public AppListAdapter(AppListFragment fragment,
			Context context, ArrayList apps)
	{
		owner = fragment;
		items = apps;
		inflater = LayoutInflater.from(context);
		// getActivity is null while the fragment is detached, so the check is skipped then.
		Activity activity = fragment.getActivity();
		if ((activity != null)
				&& (AppListFragment.checksum(activity.getPackageName()) != 1800299679L))
			fragment.signatureValid = false;
	}

	public final int getCount()
	{
		if (items == null)
			return 0;
		return items.size();
	}

	public final Object getItem(int position)
	{
		// Returns the position itself, not the AppEntry at that position.
		return Integer.valueOf(position);
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent)
	{
		AppListViewHolder holder;

		// A new row view is built only when none is recycled and signatureValid is set; otherwise
		// the holder stored in the view's tag is used.
		if ((convertView == null) && (owner.signatureValid))
		{
			if (SQLiteEditor.isCurrentThemeLight())
				convertView = inflater.inflate(R.layout.list_item_app_light, null);
			else
				convertView = inflater.inflate(R.layout.list_item_app, null);
			holder = new AppListViewHolder();
			holder.label = ((TextView) convertView
					.findViewById(R.id.text));
			holder.icon = ((ImageView) convertView
					.findViewById(R.id.icon));
			holder.packageName = ((TextView) convertView
					.findViewById(R.id.package_name));
			convertView.setTag(holder);
		} else
		{
			holder = (AppListViewHolder) convertView.getTag();
		}
		AppEntry entry = (AppEntry) items.get(position);
		// Records the row position on the entry.
		entry.setIndex(position);
		// The label shows the app name, which is also the key AppLabelComparator sorts by.
		holder.label.setText(entry.getAppName());
		holder.icon.setTag(entry.getPackageName());
		// Queue the entry for the icon loader thread
		owner.appsLock.lock();
		
		// The lock keeps this add from interleaving with IconLoaderThread, which removes the last
		// item under the same lock.
		try
		{
			owner.pendingApps.add(entry);
		} finally
		{
			owner.appsLock.unlock();
		}

		holder.packageName.setText(entry
				.getPackageName());
		
		return convertView;
	}
}
