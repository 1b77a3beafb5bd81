/*
 * Base adapter that owns a row listing and an inflater for its subclasses' row views. It counts a
 * null listing as empty and uses each row's position as both its item and its id.
 */
package com.selvilor.sqleditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the file browsers' adapters: holds the listing and the inflater for the rows.
 */
abstract class FileListAdapter extends BaseAdapter {
	final ArrayList<FileEntry> items;
	final LayoutInflater inflater;

	FileListAdapter(Context context, ArrayList<FileEntry> items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null listing gives zero rows rather than a NullPointerException.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the boxed position, not the FileEntry at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
