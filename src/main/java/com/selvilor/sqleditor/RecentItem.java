/*
 * Wraps one history row as a FileEntry: the row id goes into the link count, plus an app name and
 * an icon, either of which may be null. The date passed to the superclass is the construction
 * time, not a stored time.
 */
package com.selvilor.sqleditor;

import android.graphics.drawable.BitmapDrawable;

import java.util.Date;

final class RecentItem extends FileEntry {
	private String appName;
	private BitmapDrawable icon;
	final RecentFragment fragment;

	RecentItem(RecentFragment recentFragment, int id, String directory, String name,
			String appName, BitmapDrawable drawable) {
		super(directory, name, "", new Date(System.currentTimeMillis()));
		fragment = recentFragment;
		setLinkCount(id);
		this.appName = appName;
		icon = drawable;
	}

	final String getAppName() {
		return appName;
	}

	final BitmapDrawable getIcon() {
		return icon;
	}
}
