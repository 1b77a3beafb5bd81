/*
 * Posted when a listing is abandoned; it pops the newest history entry and restores that location.
 */
package com.selvilor.sqleditor;

final class StackPopRunnable implements Runnable {

	final BrowserFragment owner;
	
	StackPopRunnable(BrowserFragment owner) {
		this.owner = owner;
	}
	
	public void run() {
		BrowseRequest historyItem = owner.state.history.pop();
		owner.restoreLocation(historyItem);			
	}	
	
}
