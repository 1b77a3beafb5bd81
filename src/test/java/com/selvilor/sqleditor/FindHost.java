/*
 * Helpers for tests of the database list screen and the file browser. start builds an activity and
 * runs its onCreate while holding the app shell's lock; the check callback is stored in pass so
 * AppHost can run it again while settling and showing. rows, tap, longPress and choose read and
 * act on list rows through the adapter and the latest AlertDialog, and stored reads BookmarkStore
 * directly. Callers typically make files under a temporary root with files, build the intent with
 * appIntent, call start, then query the screen.
 */
package com.selvilor.sqleditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Test support for the database list and the file browser: app folders, start, rows, store. */
final class FindHost {
	/** Sets the started screen's check flag again. */
	static Runnable pass;

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private FindHost() {
	}

	/** Makes empty files (and their folders) under root. */
	static void files(File root, String... names) throws Exception {
		for (String n : names) {
			File f = new File(root, n);
			// mkdirs covers nested names such as "a/b/c.db"; createNewFile leaves a file that
			// already exists untouched.
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
	}

	/** The intent the Apps tab builds for an app with these data folders. */
	static Intent appIntent(String path) {
		// The "package" extra is the app's own package name, with a fixed label.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DatabaseList.class);
		i.putExtra("path", path);
		i.putExtra("label", "Some app");
		i.putExtra("package", RuntimeEnvironment.getApplication().getPackageName());
		return i;
	}

	/**
	 * Starts a screen as the system does, behind its check: the shell is held while onCreate runs,
	 * so the check's flag is set again before the screen's first listing reads it.
	 */
	static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent, Consumer<T> check) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// Kept in a static field so that AppHost.settle and AppHost.show can run the same check at
		// each later step; each call to start replaces it.
		pass = () -> check.accept(c.get());
		// ensureShell has to run first so that SQLiteEditor.shell exists before shellLock reads
		// its field.
		SQLiteEditor.ensureShell();
		AppHost.settle(pass);
		ReentrantLock lock = shellLock();
		lock.lock();
		// ReentrantLock blocks other threads only, so shell work queued by onCreate on another
		// thread waits until pass has run; the finally block releases the lock even if create
		// throws.
		try {
			c.create();
			pass.run();
		} finally {
			lock.unlock();
		}
		AppHost.show(c, pass);
		return c;
	}

	/** The lock the app's shell runs each command under. */
	static ReentrantLock shellLock() {
		// Reads the private field named "lock" by reflection, so renaming that field breaks every
		// caller of this helper.
		return ReflectionHelpers.getField(SQLiteEditor.shell, "lock");
	}

	/** The names the list shows, top to bottom, each from the row view its adapter makes. */
	static List<String> rows(ListView list) {
		List<String> r = new ArrayList<String>();
		// A list that is not VISIBLE yields no names even if its adapter has rows. Each row view
		// is built fresh with no recycled view.
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getCount(); i++)
			r.add(((TextView) row(list, i).findViewById(R.id.text)).getText().toString());
		return r;
	}

	static View row(ListView list, int i) {
		// Builds a new row view from the adapter, not the child on screen, so positions that are
		// scrolled off also work.
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps the row showing name. */
	static void tap(ListView list, String name) {
		int i = rows(list).indexOf(name);
		// The index minus the first visible position gives the on-screen child; this does not
		// scroll, so the row must already be on screen.
		list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
	}

	/** Long-presses the row showing name; returns the ids of the context menu items offered. */
	static List<Integer> longPress(ListView list, String name) {
		// Under Robolectric the context menu appears as an AlertDialog whose list adapter items
		// are MenuItems.
		list.getChildAt(rows(list).indexOf(name) - list.getFirstVisiblePosition()).performLongClick();
		Adapter menu = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < menu.getCount(); i++)
			ids.add(((MenuItem) menu.getItem(i)).getItemId());
		return ids;
	}

	/** Chooses the item with this id in the context menu shown. */
	static void choose(int id) {
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		Adapter items = menu.getListView().getAdapter();
		// Every item with a matching id is clicked; if none matches, nothing happens.
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItem(i)).getItemId() == id)
				shadowOf(menu).clickOnItem(i);
	}

	/** Recent (history) or bookmarks as the app lists them: "folder/name". */
	static List<String> stored(boolean bookmarks) {
		BookmarkStore store = new BookmarkStore(RuntimeEnvironment.getApplication()).open();
		Cursor c = bookmarks ? store.getBookmarks() : store.getHistory();
		List<String> r = new ArrayList<String>();
		while (c.moveToNext())
			r.add(c.getString(1) + "/" + c.getString(2));
		c.close();
		store.close();
		return r;
	}
}
