/*
 * Supplies bookmark rows to the bookmarks list from an ArrayList of Bookmark objects. Each row is
 * inflated in the light or dark layout and given a BookmarkViewHolder tag, so that recycled rows
 * skip the findViewById lookups.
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

final class BookmarkAdapter extends BaseAdapter {

    final BookmarksFragment owner;
    /**
     * Raw list shared with BookmarksFragment; every element is cast to Bookmark in getView.
     */
    protected ArrayList items = null;
    protected LayoutInflater inflater;

    public BookmarkAdapter(final BookmarksFragment owner, final Context c,
                           final ArrayList objects) {
        super();
        this.owner = owner;
        items = objects;
        inflater = LayoutInflater.from(c);
    }

    @Override
    public final int getCount() {
        // A null list is shown as empty rather than failing.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Returns the position itself, not the Bookmark; callers look bookmarks up in the fragment's
     * own list.
     */
    @Override
    public final Object getItem(final int position) {
        return position;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView,
                              final ViewGroup parent) {
        BookmarkViewHolder holder;
        // A new row is inflated only when there is no view to recycle and the owner's integrityOk
        // flag still holds; otherwise the holder is read from convertView's tag.
        if (convertView == null && owner.integrityOk) {
            if (SQLiteEditor.isCurrentThemeLight()) {
                convertView = inflater.inflate(R.layout.list_item_bookmark_light, null);
            } else {
                convertView = inflater.inflate(R.layout.list_item_bookmark, null);
            }

            holder = new BookmarkViewHolder(this);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.app_name);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.db_name);
            convertView.setTag(holder);
        } else {
            holder = (BookmarkViewHolder) convertView.getTag();
        }
        final Bookmark bookmark = (Bookmark) items.get(position);
        // Bookmarks with an app label show that label over the file name; those without one show
        // the file name over its directory.
        if (bookmark.getAppName() != null) {
            holder.titleView.setText(bookmark.getAppName());
            holder.subtitleView.setText(bookmark.getName());
        } else {
            holder.titleView.setText(bookmark.getName());
            holder.subtitleView.setText(bookmark.getDirectory());
        }
        // Bookmarks saved without an icon fall back to the generic database drawable.
        if (bookmark.getIcon() != null) {
            holder.iconView.setImageDrawable(bookmark.getIcon());
        } else {
            holder.iconView.setImageResource(R.drawable.database);
        }
        return convertView;
    }
}
