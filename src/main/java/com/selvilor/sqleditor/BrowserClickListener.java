/*
 * Reloads the browser's current directory whenever the attached view, the databases-only checkbox,
 * is clicked.
 */
package com.selvilor.sqleditor;

import android.view.View;

final class BrowserClickListener implements View.OnClickListener {
	final BrowserFragment browser;

	BrowserClickListener(BrowserFragment helper) {
		this.browser = helper;
	}

	@Override
	public final void onClick(View v) {
		browser.refresh();
	}
}
