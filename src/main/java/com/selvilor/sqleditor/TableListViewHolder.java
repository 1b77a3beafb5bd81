/*
 * Holds the label view of one table row, plus the TableListAdapter that created it.
 */
package com.selvilor.sqleditor;

import android.widget.TextView;

public final class TableListViewHolder
{
    TextView label;
    final TableListAdapter adapter;

    protected TableListViewHolder(TableListAdapter tableListAdapter)
    {
        this.adapter = tableListAdapter;
    }
}
