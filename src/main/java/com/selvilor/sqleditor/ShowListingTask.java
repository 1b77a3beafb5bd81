/*
 * Ends the reading state on the UI: clears Browser.listing, shows the list, hides the "reading
 * folder" view and fills the list from browser.entries. Any exception, for example views that no
 * longer exist, is swallowed.
 */
package com.selvilor.sqleditor;

import android.view.View;

final class ShowListingTask implements Runnable {

    final Browser browser;

    ShowListingTask(final Browser browser) {
        this.browser = browser;
    }

    @Override
    public final void run() {
        try {
            browser.listing = false;
            browser.getListView().setVisibility(View.VISIBLE);
            browser.findViewById(R.id.reading_folder).setVisibility(View.GONE);
            Browser.showEntries(browser, browser.entries);
        } catch (Exception e) {
        }
    }
}
