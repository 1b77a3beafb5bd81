/*
 * Searches for database files off the UI thread, starting from the intent's "path" extra, sorts
 * them with FileNameComparator and posts the owner's refresh runnable to its handler.
 */
package com.selvilor.sqleditor;

import java.util.Collections;

final class DatabaseScanThread extends Thread
{
	final DatabaseList list;

	DatabaseScanThread(final DatabaseList owner)
	{
		this.list = owner;
	}

	public final void run()
	{
		String extra = this.list.getIntent().getStringExtra("path");
		this.list.files = this.list.searchPaths(extra);

		Collections.sort(this.list.files, new FileNameComparator(this.list));

		// Hand the results over to the UI thread.
		this.list.handler.post(this.list.refreshRunnable);
	}
}
