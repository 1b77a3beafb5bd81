/*
 * Helpers for the main screen's tab lists, shared by the tab tests. Every action is followed by
 * settle, which calls AppHost.settle with AppHost.passMainChecks, so that work started by a tap
 * finishes and its checks pass before the caller reads rows. Texts are read through the list
 * adapter, and a row is scrolled into view before it is tapped or long-pressed.
 */
package com.selvilor.sqleditor;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

/** Test support for the main screen's tabs: read rows, tap, long-press. */
final class MainTabs {
	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private MainTabs() {
	}

	static void settle() {
		AppHost.settle(AppHost::passMainChecks);
	}

	/** The user taps a tab. */
	static void tab(SQLiteEditor main, int index) {
		main.tabHost.getTabWidget().getChildTabViewAt(index).performClick();
		settle();
	}

	/** The texts the list shows in the given view of each row, top to bottom. */
	static List<String> rows(ListView list, int viewId) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yet yields an empty result instead of failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(viewId)).getText().toString());
		return texts;
	}

	/** Scrolls the row showing the text into view and returns it. */
	static View row(ListView list, int viewId, String text) {
		int position = rows(list, viewId).indexOf(text);
		// Fails with the missing text rather than going on with position -1.
		assertTrue(text + " not listed", position >= 0);
		// setSelection scrolls the row into view so it gets a child view; settle lets layout place
		// it before getChildAt.
		list.setSelection(position);
		settle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tap(ListView list, int viewId, String text) {
		View row = row(list, viewId, text);
		int position = list.getPositionForView(row);
		// The position comes from the view and the id from the adapter, as a real click passes
		// them.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Long-presses the row and picks the context menu item with the given id. */
	static void choose(ListView list, int viewId, String text, int itemId) {
		// showContextMenuForChild returns false when no menu is shown, which fails the test.
		assertTrue(list.showContextMenuForChild(row(list, viewId, text)));
		settle(); // building the menu runs a check
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
				// The dialog's list triggers the menu item even with a null view; only the first
				// match is used.
				items.performItemClick(null, i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no menu item " + itemId);
	}
}
