/*
 * Holds one step of browsing history as an immutable value. Going back can then restore the
 * folder, the scroll row, the listing and the checkbox without listing the folder again. Because
 * it is Serializable, the whole can be serialized only if its FileEntry items can be.
 */
package com.selvilor.sqleditor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One step of a file browser's history: the folder, the first visible row, the listing shown
 * and the state of the "databases only" checkbox.
 */
final class BrowseRequest implements Serializable {
	private final String path;
	/**
	 * Index of the first visible row, used to return the list to the same place.
	 */
	private final int position;
	private final ArrayList<FileEntry> entries;
	private final boolean databasesOnly;

	BrowseRequest(String path, int position, ArrayList<FileEntry> entries, boolean databasesOnly) {
		this.path = path;
		this.position = position;
		// The list is kept by reference, not copied, so later changes to it show through
		// getEntries().
		this.entries = entries;
		this.databasesOnly = databasesOnly;
	}

	final String getPath() {
		return path;
	}

	final int getPosition() {
		return position;
	}

	final ArrayList<FileEntry> getEntries() {
		return entries;
	}

	final boolean isDatabasesOnly() {
		return databasesOnly;
	}
}
