/*
 * Caches the icon, title and subtitle views of one bookmark row, so that BookmarkAdapter can
 * refill recycled rows without looking them up again.
 */
package com.selvilor.sqleditor;

import android.widget.ImageView;
import android.widget.TextView;

public final class BookmarkViewHolder {

    final BookmarkAdapter adapter;
    TextView titleView;
    ImageView iconView;
    TextView subtitleView;

    protected BookmarkViewHolder(final BookmarkAdapter bookmarkAdapter) {
        adapter = bookmarkAdapter;
    }

}
