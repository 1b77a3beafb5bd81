package com.selvilor.sqleditor;

import android.view.View;

final class NavigateUpListener implements View.OnClickListener {

    final Browser browser;

    NavigateUpListener(final Browser browser) {
        this.browser = browser;
    }

    @Override
    public final void onClick(final View v) {
        browser.refreshList();
    }

}
