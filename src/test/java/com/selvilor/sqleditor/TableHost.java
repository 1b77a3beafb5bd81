/*
 * Drives the app's table screens under Robolectric against a real SQLite file: makeDb builds the
 * file, openIntent and show start screens the way the app does, and openTable chains them to reach
 * a table's grid. Static fields carry state between calls. database holds the ViewDatabase
 * controller whose signatureValid passCheck sets on every settle, and childIntent holds the last
 * intent started for a result, which back needs to deliver the child's result. tap, longPress and
 * menu simulate input and then settle; rows and fileRows read back the grid and the file for
 * comparison.
 */
package com.selvilor.sqleditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

/** Test support for the table screens: a real database file, opened and used as the app does. */
final class TableHost {
	static ActivityController<?> database;
	static ActivityController<?> last;
	/**
	 * Set by started, and so by child; back hands the result over with this same intent, so it
	 * must belong to the child being finished.
	 */
	static Intent childIntent;

	private TableHost() {
	}

	/** Table t (id autoincrement, name, qty) with rows 1|b|2, 2|c|3, 3|a|1, and the view v. */
	static String makeDb(File dir) {
		String path = new File(dir, "shop.db").getAbsolutePath();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		db.execSQL("CREATE TABLE t (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, qty INTEGER)");
		// Ids are 1, 2, 3 in insertion order while names run b, c, a, so ordering by name and
		// ordering by id give different rows.
		db.execSQL("INSERT INTO t (name, qty) VALUES ('b', 2), ('c', 3), ('a', 1)");
		db.execSQL("CREATE VIEW v AS SELECT name FROM t");
		db.close();
		return path;
	}

	/** The intent the app builds for a file it opens (as the Recent and Bookmarks tabs do). */
	static Intent openIntent(String path) {
		SQLiteEditor.ensureShell();
		// Settles after ensureShell so that the lookup through FileEntry runs once that work is
		// done.
		settle();
		return FileEntry.findFile(path).buildIntent(RuntimeEnvironment.getApplication());
	}

	static void settle() {
		AppHost.settle(TableHost::passCheck);
	}

	private static void passCheck() {
		// Null until show starts a ViewDatabase; until then, settling changes nothing.
		if (database != null)
			((ViewDatabase) database.get()).signatureValid = true;
	}

	/** Starts a screen as the app does, making it visible behind the checks (as AppHost.startMain). */
	static <T extends Activity> T show(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).create();
		last = c;
		if (c.get() instanceof ViewDatabase)
			database = c;
		AppHost.show(c, TableHost::passCheck);
		return c.get();
	}

	/** The screen the parent started for a result, started as the app would. */
	static <T extends Activity> T child(Activity parent, Class<T> cls) {
		started(parent);
		// Not attached to a window: a focused edit box's cursor blink would keep the looper busy.
		return Robolectric.buildActivity(cls, childIntent).create().start().resume().get();
	}

	static Intent started(Activity parent) {
		// Takes the parent's next started-for-result intent from its shadow, so each call moves on
		// to the following one.
		return childIntent = shadowOf(parent).getNextStartedActivityForResult().intent;
	}

	/** Hands the child's result back to the parent, as the system does when the child finishes. */
	static void back(Activity parent, Activity child) {
		// Only a child that is finishing has a final result code and intent to hand back.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(childIntent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	/** The labels the tables list shows. */
	static List<String> labels(ViewDatabase db) {
		List<String> out = new ArrayList<String>();
		ListView list = db.getListView();
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
		return out;
	}

	/** Opens the database file and taps the table named so; gives its grid screen. */
	static EditTable openTable(String path, String name) {
		EditDatabase db = show(EditDatabase.class, openIntent(path));
		// The click position is the label's index among the list's laid-out child views, so a name
		// that isn't shown gives -1.
		shadowOf(db.getListView()).performItemClick(labels(db).indexOf(name));
		return show(EditTable.class, shadowOf(db).getNextStartedActivityForResult().intent);
	}

	/** Chooses a visible item of the options menu the screen builds. */
	static void menu(Activity screen, int id) {
		// Builds and prepares the menu the way the system does, so item visibility reflects the
		// screen's current state before the assertion checks it.
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		assertTrue(item.isVisible());
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		settle();
	}

	private static void touch(ViewTable screen, int action, int col, int row) {
		DataGrid grid = screen.grid;
		// Row height and column offsets are read from DataGrid's private fields unscaled, so both
		// are multiplied by the scale. The header takes the first row height: with rowHeight 40,
		// scale 1 and top 100, row 2 gives y = 100 + 120 + 20 = 240, and row -1 gives y = 120. x
		// lies 3 pixels inside the column's left edge.
		float rh = (Float) ReflectionHelpers.getField(grid, "rowHeight") * grid.getScale();
		float[] offsets = ReflectionHelpers.getField(grid, "columnOffsets");
		int[] top = new int[2];
		screen.findViewById(R.id.view_table).getLocationInWindow(top);
		float x = offsets[col] * grid.getScale() + 3, y = top[1] + (row + 1) * rh + rh / 2;
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Taps a cell; row -1 is the header. */
	static void tap(ViewTable screen, int col, int row) {
		touch(screen, MotionEvent.ACTION_DOWN, col, row);
		touch(screen, MotionEvent.ACTION_UP, col, row);
		settle();
	}

	static void longPress(ViewTable screen, int col, int row) {
		touch(screen, MotionEvent.ACTION_DOWN, col, row);
		// Advances the main looper 700 ms with the finger down, past the platform's default
		// long-press timeout, before lifting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		touch(screen, MotionEvent.ACTION_UP, col, row);
		settle();
	}

	/** Rows shown in the grid, without the hidden rowid column. */
	static List<String> rows(ViewTable screen) {
		List<String> out = new ArrayList<String>();
		for (String[] r : screen.grid.model.getRows())
			out.add(String.join("|", java.util.Arrays.copyOf(r, r.length - 1)));
		return out;
	}

	/** Table t read back from the file. */
	static List<String> fileRows(String path) {
		List<String> out = new ArrayList<String>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		// Ordered by id so that the result can be compared line for line with the grid rows.
		Cursor c = db.rawQuery("SELECT * FROM t ORDER BY id", null);
		while (c.moveToNext())
			out.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		c.close();
		db.close();
		return out;
	}
}
