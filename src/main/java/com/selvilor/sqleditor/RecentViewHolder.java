/*
 * Caches a row's title, subtitle and icon views, so recycled rows skip repeated view lookups.
 */
package com.selvilor.sqleditor;

import android.widget.ImageView;
import android.widget.TextView;

public final class RecentViewHolder {
    TextView title;
    TextView subtitle;
    ImageView icon;
    final RecentAdapter adapter;

    protected RecentViewHolder(RecentAdapter recentAdapter) {
        adapter = recentAdapter;
    }
}
