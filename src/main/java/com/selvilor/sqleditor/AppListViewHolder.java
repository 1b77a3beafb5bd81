/*
 * Holds the three child views of one app row so a recycled row needs no new lookups.
 */
package com.selvilor.sqleditor;

import android.widget.ImageView;
import android.widget.TextView;

public final class AppListViewHolder
{
    TextView label;
    ImageView icon;
    TextView packageName;

    protected AppListViewHolder()
    {
    }
}
