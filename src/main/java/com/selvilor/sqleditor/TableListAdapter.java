/*
 * Supplies rows for the list of TableData entries on the ViewDatabase screen. Rows use a light or
 * dark layout chosen from database.theme. Each row shows the table name, with a " - (View)" suffix
 * for entries that are not tables.
 */
package com.selvilor.sqleditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

final class TableListAdapter extends BaseAdapter
{
	protected ArrayList items = null;
	final ViewDatabase database;
	protected LayoutInflater inflater;

	public TableListAdapter(ViewDatabase viewDatabase, Context context,
			ArrayList tables)
	{
		database = viewDatabase;
		items = tables;
		inflater = LayoutInflater.from(context);
	}

	public final int getCount()
	{
		// Unlike AppListAdapter, there is no null check here, so items must not be null.
		return items.size();
	}

	public final Object getItem(int position)
	{
		// Returns the position itself, not the TableData at that position.
		return Integer.valueOf(position);
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent)
	{
		TableListViewHolder holder;
		// A new row view is built only when none is recycled and signatureValid is set; otherwise
		// the holder in the view's tag is used.
		if ((convertView == null) && (database.signatureValid))
		{
			if (SQLiteEditor.isLightTheme(database.theme))
				convertView = inflater
						.inflate(R.layout.table_list_item_light, null);
			else
				convertView = inflater.inflate(R.layout.table_list_item, null);
			holder = new TableListViewHolder(this);
			holder.label = ((TextView) convertView
					.findViewById(R.id.text));
			convertView.setTag(holder);
		}
		else
		{
			holder = (TableListViewHolder) convertView.getTag();
		}
		TableData tableData = (TableData) items.get(position);
		// For example, a non-table entry named "v1" is shown as "v1 - (View)".
		if (tableData.isTable())
			holder.label
					.setText(tableData.getTableName());
		else
			holder.label.setText((new StringBuilder(
					String.valueOf(tableData.getTableName())))
					.append(" - (View)").toString());
		return convertView;
	}
}
