package com.selvilor.sqleditor;

import android.graphics.drawable.BitmapDrawable;

import java.util.Date;

final class RecentItem extends FileEntry {
	private String alias;
	private BitmapDrawable icon;
	final RecentFragment fragment;

	RecentItem(RecentFragment recentFragment, int id, String n, String d,
			String al, BitmapDrawable drawable) {
		super(n, d, "", new Date(System.currentTimeMillis()));
		fragment = recentFragment;
		setLinkCount(id);
		alias = al;
		icon = drawable;
	}

	final String isBlockOrCharacterDevice() {
		// Actually alias
		return alias;
	}

	final BitmapDrawable getOctalMode() {
		// Actually icon
		return icon;
	}
}
