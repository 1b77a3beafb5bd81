/*
 * Click listener that makes the given Browser reload its list, whatever view was clicked.
 */
package com.selvilor.sqleditor;

import android.view.View;

final class RefreshListListener implements View.OnClickListener {

    final Browser browser;

    RefreshListListener(final Browser browser) {
        this.browser = browser;
    }

    @Override
    public final void onClick(final View v) {
        browser.refreshList();
    }

}
