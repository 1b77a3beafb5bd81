/*
 * Draws rows of the detailed file list: name, icon, timestamp, size or link target, and
 * permissions of each FileEntry. It reuses recycled rows through a DetailsViewHolder tag, and the
 * light or dark layout is picked from the browser's theme. The ".." entry gets a parent-folder
 * caption and no size or permissions.
 */
package com.selvilor.sqleditor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

final class DetailsAdapter extends FileListAdapter {

    final Browser browser;

    public DetailsAdapter(final Browser browser, final Context context,
                          final ArrayList objects) {
        super(context, objects);
        this.browser = browser;
    }

    @Override
    public final View getView(final int position, View convertView,
                              final ViewGroup parent) {
        DetailsViewHolder holder;
        // New rows are inflated only while browser.checkPassed holds; otherwise the holder comes
        // from the recycled view's tag.
        if (convertView == null && this.browser.checkPassed) {
            if (SQLiteEditor.isLightTheme(this.browser.theme)) {
                convertView = inflater.inflate(R.layout.list_item_details_light, null);
            } else {
                convertView = inflater.inflate(R.layout.list_item_details, null);
            }
            holder = new DetailsViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.text);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.timestampView = (TextView) convertView.findViewById(R.id.timestamp);
            holder.sizeView = (TextView) convertView.findViewById(R.id.size);
            holder.permissionsView = (TextView) convertView.findViewById(R.id.permissions);
            convertView.setTag(holder);
        } else {
            holder = (DetailsViewHolder) convertView.getTag();
        }
        final FileEntry fileEntry = (FileEntry) items.get(position);
        holder.nameView.setText(fileEntry.getName());
        holder.iconView.setImageResource(fileEntry.getIconResource());
        // The ".." row hides size and permissions, and the next branch makes them visible again,
        // because recycled rows may arrive with them hidden.
        if (fileEntry.getName().compareTo("..") == 0) {
            holder.timestampView.setVisibility(View.VISIBLE);
            LocaleUtils.parseLocaleId(this.browser.context);
            holder.timestampView.setText(new String(
                    Strings.getParentFolderLabel()));
            holder.sizeView.setVisibility(View.GONE);
            holder.permissionsView.setVisibility(View.GONE);
        } else {
            holder.timestampView.setVisibility(View.VISIBLE);
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.permissionsView.setVisibility(View.VISIBLE);
            // Each %t conversion takes its own argument, so the same date is passed four times;
            // the result is year-month-day followed by 24-hour hours and minutes.
            holder.timestampView.setText(String
                    .format("%tY-%tm-%td %tR", fileEntry.getDate(), fileEntry.getDate(),
                            fileEntry.getDate(), fileEntry.getDate()));
            // Directories show no size. Links show an arrow to their target instead of a size.
            // Regular files show the localized prefix and the byte count.
            if (fileEntry.isDirectory()) {
                holder.sizeView.setText("");
            } else {
                if (fileEntry.isLink()) {
                    holder.sizeView
                            .setText("-> " + fileEntry.getLinkTargetName());
                } else {
                    LocaleUtils.parseLocaleId(this.browser.context);
                    holder.sizeView.setText(new String(
                            Strings.getSizePrefix()) + " "
                            + fileEntry.getSize().toString());
                }
            }
            // Permission strings of length 0 or 1 leave the column blank; longer ones show the
            // tail from getPermissionsTail.
            if (fileEntry.getPermissions().length() > 1) {
                holder.permissionsView
                        .setText(fileEntry.getPermissionsTail());
            } else {
                holder.permissionsView.setText("");
            }
        }
        return convertView;
    }

}
