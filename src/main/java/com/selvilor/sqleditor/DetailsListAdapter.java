/*
 * Fills each row of a detailed file listing with the entry's name and icon, then either a
 * parent-folder label or the entry's timestamp, size or link target, and permission text. Rows are
 * inflated from a light or dark layout chosen by the current theme. Each row keeps a RowViewHolder
 * in its tag, so recycled rows skip the findViewById lookups.
 */
package com.selvilor.sqleditor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

final class DetailsListAdapter extends FileListAdapter {
	
	/**
	 * Browser fragment whose validPackage flag gates inflation and whose activity is handed to
	 * LocaleUtils.
	 */
	final BrowserFragment owner;
	
	public DetailsListAdapter(BrowserFragment owner, Context context, ArrayList<FileEntry> items) {
		super(context, items);
		this.owner = owner;
	}

	@Override
	public final View getView(int position, View row, ViewGroup parent) {  
		RowViewHolder holder;
		
		// A new row is inflated only when none is recycled and owner.validPackage is true;
		// otherwise the holder is read from the given row's tag.
		if (row == null && owner.validPackage) {
			if(SQLiteEditor.isCurrentThemeLight()) {
				row = inflater.inflate(R.layout.list_item_details_light, null);
			} else {
				row = inflater.inflate(R.layout.list_item_details, null);
			}
			holder = new RowViewHolder();
			holder.nameView = (TextView)row.findViewById(R.id.text);
			holder.iconView = (ImageView)row.findViewById(R.id.icon);
			holder.dateView = (TextView)row.findViewById(R.id.timestamp);
			holder.sizeView = (TextView)row.findViewById(R.id.size);
			holder.permsView = (TextView)row.findViewById(R.id.permissions);
			row.setTag(holder);
		} else {
			holder = (RowViewHolder) row.getTag();
		}
	   
		FileEntry file = items.get(position);		
		
		holder.nameView.setText(file.getName());
		
		int iconResource = file.getIconResource();		
		holder.iconView.setImageResource(iconResource);
	
		// The ".." entry shows a label in the date view instead of a timestamp, and its size and
		// permission views are hidden.
		if(file.getName().compareTo("..") == 0) {
			// parent directory
			holder.dateView.setVisibility(View.VISIBLE);
			LocaleUtils.parseLocaleId(owner.getActivity());
			holder.dateView.setText(new String(Strings.getParentFolderLabel()));
			holder.sizeView.setVisibility(View.GONE);
			holder.permsView.setVisibility(View.GONE);
		} else {
			// Visibility is reset here because a recycled row may come from a ".." row that hid
			// these views.
			holder.dateView.setVisibility(View.VISIBLE);
			holder.sizeView.setVisibility(View.VISIBLE);
			holder.permsView.setVisibility(View.VISIBLE);
			// Each %t conversion uses its own argument, so the date is passed four times; the text
			// is year-month-day followed by 24-hour hours:minutes.
			String lineOneText = String.format("%tY-%tm-%td %tR", file.getDate(), file.getDate(), file.getDate(), file.getDate());
			holder.dateView.setText(lineOneText);
			
			if (file.isDirectory()) {
				holder.sizeView.setText("");
			} else if (file.isLink()) {
				holder.sizeView.setText("-> " + file.getLinkTargetName());			
			} else {
				LocaleUtils.parseLocaleId(owner.getActivity());
				holder.sizeView.setText(new String(Strings.getSizePrefix()) + " " + file.getSize().toString());				
			}
			
			// A permission string of one character or less leaves the view blank.
			if(file.getPermissions().length() > 1) { 
				holder.permsView.setText(file.getPermissionsTail());			
			} else {
				holder.permsView.setText("");
			}
		}
	    return row;
	}		
	
	
}
