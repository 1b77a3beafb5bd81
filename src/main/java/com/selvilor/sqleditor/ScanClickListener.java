/*
 * Click handler that calls DatabaseList.startSearch on the owning list whenever its view is
 * clicked.
 */
package com.selvilor.sqleditor;

import android.view.View;

final class ScanClickListener implements View.OnClickListener
{
    final DatabaseList list;
    
    ScanClickListener(final DatabaseList owner) {
        this.list = owner;
    }
    
    public final void onClick(final View view) {
        DatabaseList.startSearch(this.list);
    }
}
