/*
 * Supplies the owning DatabaseList's list view with one row per FileEntry in items, showing each
 * entry's name and icon. Row views are reused through a ListItemViews holder stored as the view's
 * tag, and the owner's theme decides between the light and default row layout.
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

final class DatabaseListAdapter extends BaseAdapter
{
	final DatabaseList owner;
	public ArrayList items;
	protected LayoutInflater inflater;

	public DatabaseListAdapter(final DatabaseList owner, final Context context, final ArrayList itemArray)
	{
		super();
		this.items = null;
		this.owner = owner;
		this.items = itemArray;
		this.inflater = LayoutInflater.from(context);
	}

	public final int getCount()
	{
		return this.items.size();
	}

	public final Object getItem(final int position)
	{
		// Returns the position itself rather than the FileEntry, so callers that need the entry
		// must index items directly.
		return position;
	}

	public final long getItemId(final int position)
	{
		return position;
	}

	public final View getView(final int position, View convertView, final ViewGroup parent)
	{
		ListItemViews holder = null;
		// A row is inflated only when there is no view to recycle and owner.checkPassed is set;
		// otherwise the holder is read from convertView's tag.
		if (convertView == null && this.owner.checkPassed)
		{
			if (SQLiteEditor.isLightTheme(this.owner.theme))
				convertView = this.inflater.inflate(R.layout.list_item_simple_light, null);
			else
				convertView = this.inflater.inflate(R.layout.list_item_simple, null);

			holder = new ListItemViews();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ListItemViews) convertView.getTag();
		}

		FileEntry fe = (FileEntry) this.items.get(position);

		holder.text.setText(fe.getName());
		holder.icon.setImageResource(fe.getIconResource());

		return convertView;
	}
}
