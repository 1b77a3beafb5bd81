/*
 * Lists a folder in the background and hands the result to the Browser's UI handler.
 * Browser.listing marks a listing in progress: if it has been cleared by the time listFiles
 * returns, the result is discarded and the finishListing task is posted instead, provided the
 * static history stack is not empty. Otherwise the files are stored in browser.entries and
 * updateResults is posted to draw them.
 */
package com.selvilor.sqleditor;

import java.util.ArrayList;

final class ListingThread extends Thread {
    final Browser browser;
    final String path;
    final boolean refresh;

    ListingThread(final Browser browser, final String s, final boolean refresh) {
        this.browser = browser;
        path = s;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        browser.listing = true;
        final ArrayList files = browser.listFiles(path, refresh);
        // A package-name checksum that does not match clears the browser's check flag, and
        // adapters such as DetailsAdapter read that flag before inflating rows.
        if (Browser.checksum(browser.getPackageName()) != 1800299679L) {
            Browser.clearCheckPassed(browser);
        }
        if (browser.listing) {
            browser.listing = false;
            browser.entries = files;
            browser.handler.post(browser.updateResults);
        } else {
            if (Browser.history.size() > 0) {
                browser.handler.post(browser.finishListing);
            }
        }
    }
}
