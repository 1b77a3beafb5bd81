/*
 * Background thread that lists one directory for a BrowserFragment and hands the result to the UI
 * thread through the fragment's handler. It sets owner.listing, waits until SQLiteEditor.lsCommand
 * exists, then lists. It posts listReadyRunnable with the entries, or popHistoryRunnable if
 * listing was cleared meanwhile.
 */
package com.selvilor.sqleditor;

import android.app.Activity;

import java.util.ArrayList;

final class ListLoaderThread extends Thread {

	final BrowserFragment owner;
	final String path;
	final boolean databasesOnly;
	
	ListLoaderThread(BrowserFragment owner, String directory, boolean databasesOnly) {
		super();
		this.owner = owner;
		this.path = directory;
		this.databasesOnly = databasesOnly;
	}
	
	public final void run() {
		owner.listing = true;
		// Ensure that SQLiteEditor.lsCommand is set before trying to list a folder
		while(SQLiteEditor.lsCommand == null) {
			// Interrupts are swallowed, so the 50 ms poll keeps going until lsCommand is set.
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {}
		}
		ArrayList<FileEntry> result = owner.listDirectory(path, databasesOnly);
		Activity browserActivity = owner.getActivity();
		if(browserActivity != null && BrowserFragment.checksum(browserActivity.getPackageName()) != 1800299679L ) {
			owner.validPackage = false;
		}
		// A cleared flag means the load was abandoned: the result is dropped, and the previous
		// location is restored when history has an entry.
		if(owner.listing) {
			owner.listing = false;
			owner.state.entries = result;
			owner.handler.post(owner.listReadyRunnable);				
		} else if(owner.state.history.size() > 0) {
			owner.handler.post(owner.popHistoryRunnable);
		}
	}
		
}
