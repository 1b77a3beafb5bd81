/*
 * Runs on the fragment's handler after a listing finishes: it shows the list view, hides the
 * reading-folder indicator and passes state.entries to showList.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.view.View;

final class ListReadyRunnable implements Runnable {

	final BrowserFragment owner;
	
	ListReadyRunnable(BrowserFragment owner) {
		this.owner = owner;
	}
	
	public final void run() {
		// Any exception is swallowed, for example when getView() returns null because the
		// fragment's view is already gone.
		try {
			owner.listing = false;
			owner.getListView().setVisibility(View.VISIBLE);
			owner.getView().findViewById(R.id.reading_folder).setVisibility(View.GONE);
			Activity browserActivity = owner.getActivity();
			if(browserActivity != null && BrowserFragment.checksum(browserActivity.getPackageName()) != 1800299679L ) {
				owner.validPackage = false;
			}
			owner.showList(owner.state.entries);				
		} catch (Exception ignoreWithoutCrash) {}
	}
	
}
