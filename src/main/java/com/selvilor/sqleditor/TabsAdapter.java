/*
 * Keeps a TabHost and a ViewPager in step and supplies a new fragment instance for each page.
 * addTab registers tabs only while licenseValid is set, and the order of the tabs list defines
 * page positions. Selecting a page moves the tab. Selecting a tab moves the pager and, at
 * positions 2 and 3, refreshes the bookmarks or recent fragment once if its changed flag is set.
 */
package com.selvilor.sqleditor;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

public final class TabsAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
	private final Context context;
	private final TabHost tabHost;
	private final ViewPager viewPager;
	private final ArrayList tabs = new ArrayList();

	public TabsAdapter(FragmentActivity activity, TabHost tabHost,
			ViewPager pager) {
		super(activity.getSupportFragmentManager());
		context = activity;
		this.tabHost = tabHost;
		viewPager = pager;
		// The constructor registers itself as listener and adapter on both views, so both must
		// already exist when the adapter is constructed.
		this.tabHost.setOnTabChangedListener(this);
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public final Fragment getItem(int position) {
		TabInfo tabinfo = (TabInfo) tabs.get(position);
		// Each call builds a new fragment from the stored class name with null arguments.
		return Fragment.instantiate(context, tabinfo.clazz.getName(), tabinfo.args);
	}

	@Override
	public final void onPageScrolled(int i, float v, int offsetPixels) {
	}

	public final void addTab(TabHost.TabSpec tabSpec, Class clazz) {
		// The TabHost gets content from TabViewFactory, while the pages themselves come from this
		// adapter.
		tabSpec.setContent(new TabViewFactory(context));
		String tag = tabSpec.getTag();

		TabInfo tabInfo = new TabInfo(tag, clazz);
		if (SQLiteEditor.licenseValid) {
			tabs.add(tabInfo);
			tabHost.addTab(tabSpec);
			notifyDataSetChanged();
		}
	}

	@Override
	public final void onPageSelected(int position) {
		TabWidget widget = tabHost.getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		// Descendant focus is blocked while the tab switches, then the previous focusability is
		// put back.
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		tabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
	}

	@Override
	public final int getCount() {
		return tabs.size();
	}

	@Override
	public final void onPageScrollStateChanged(int i) {
	}

	public final void onTabChanged(String tabId) {
		int position = tabHost.getCurrentTab();
		// After a refresh the flag is cleared, so later selections skip reloading until something
		// sets it again.
		switch (position) {
		case 2:
			if (SQLiteEditor.bookmarksFragment != null && SQLiteEditor.bookmarksChanged) {
				SQLiteEditor.bookmarksFragment.refreshBookmarks();
				SQLiteEditor.bookmarksChanged = false;
			}
			break;
		case 3:
			if (SQLiteEditor.recentFragment != null && SQLiteEditor.recentChanged) {
				SQLiteEditor.recentFragment.refresh();
				SQLiteEditor.recentChanged = false;
			}
			break;
		}
		if (viewPager != null) {
			viewPager.setCurrentItem(position);
		}
	}
}
