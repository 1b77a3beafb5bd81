package com.selvilor.sqleditor;

import android.graphics.drawable.BitmapDrawable;

import java.util.Date;

final class Bookmark extends FileEntry {

    final BookmarksFragment owner2;
    private String location;
    private BitmapDrawable icon;

    Bookmark(final BookmarksFragment owner, final int linkCount, final String name,
             final String directory, final String location, final BitmapDrawable bookmarkIcon) {
        super(name, directory, "", new Date(System.currentTimeMillis()));
        owner2 = owner;
        setLinkCount(linkCount);
        this.location = location;
        this.icon = bookmarkIcon;
    }

    final String getLocation() {
        return location;
    }

    final BitmapDrawable getIcon() {
        return icon;
    }

}
