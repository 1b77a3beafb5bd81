/*
 * Supplies a new blank View for every tab, whatever its tag, so the TabHost always has content to
 * attach.
 */
package com.selvilor.sqleditor;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty content view: the tabs' pages live in the ViewPager.
 */
final class TabViewFactory implements TabHost.TabContentFactory {
	private final Context context;

	TabViewFactory(Context context) {
		this.context = context;
	}

	public View createTabContent(String tag) {
		return new View(context);
	}
}
