/*
 * Pops the most recent BrowseRequest from the shared Browser.history stack and hands it to
 * Browser.restore for this browser; run must only be posted while the stack holds an entry.
 */
package com.selvilor.sqleditor;

final class ProcessPendingTask implements Runnable {

    final Browser browser;

    ProcessPendingTask(final Browser browser) {
        this.browser = browser;
    }

    @Override
    public final void run() {
        final BrowseRequest request = Browser.history.pop();
        Browser.restore(browser, request);
    }
}
