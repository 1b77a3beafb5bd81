/*
 * Caches the five views of one detailed file row, so that DetailsAdapter can refill recycled rows
 * without calling findViewById.
 */
package com.selvilor.sqleditor;

import android.widget.ImageView;
import android.widget.TextView;

public final class DetailsViewHolder {

    TextView nameView;
    ImageView iconView;
    TextView timestampView;
    TextView sizeView;
    TextView permissionsView;

    protected DetailsViewHolder() {
    }

}
