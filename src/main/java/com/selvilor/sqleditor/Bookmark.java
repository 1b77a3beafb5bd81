/*
 * One bookmarked database file, stored as a FileEntry with directory and name, plus an optional
 * owning app label and icon loaded from the bookmark store.
 */
package com.selvilor.sqleditor;

import android.graphics.drawable.BitmapDrawable;

import java.util.Date;

final class Bookmark extends FileEntry {

    final BookmarksFragment owner;
    private String appName;
    private BitmapDrawable icon;

    Bookmark(final BookmarksFragment owner, final int linkCount, final String directory,
             final String name, final String appName, final BitmapDrawable bookmarkIcon) {
        // No permission string is given, and the date is the moment of construction rather than
        // the file's timestamp. The linkCount slot carries the store's row key, which
        // DeleteBookmarkListener passes to deleteBookmark.
        super(directory, name, "", new Date(System.currentTimeMillis()));
        this.owner = owner;
        setLinkCount(linkCount);
        this.appName = appName;
        this.icon = bookmarkIcon;
    }

    final String getAppName() {
        return appName;
    }

    final BitmapDrawable getIcon() {
        return icon;
    }

}
