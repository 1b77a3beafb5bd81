/*
 * Exercises the main screen's Files tab against real files in a temporary folder. Tests create
 * SQLite files, companion files and plain files, and start the main screen through AppHost. They
 * then either walk the list by taps (browseTo and MainTabs) or run ListLoaderThread directly and
 * read the rows back through the list adapter. The first test carries state from step to step: the
 * folder entered, the databases-only checkbox toggled and the file opened all feed the Bookmarks
 * and Recent tabs checked at its end. The last test parses one listing line with FileEntry alone,
 * without any screen.
 */
package com.selvilor.sqleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 3: the Files tab browses a real folder tree through the shell and opens databases. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTabTest {
	/**
	 * A fresh folder for each test, deleted afterwards; its absolute path is what browseTo walks
	 * from the top.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Opens or creates the file as SQLite and adds a one-column table, so the file holds real
	 * database content. The "if not exists" lets it run on an empty file just made by newFile. It
	 * returns the same file, so calls can be chained.
	 */
	static File db(File file) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("create table if not exists t (x)");
		db.close();
		return file;
	}

	/** Starts the main screen, opens the Files tab and walks from "/" down to the folder. */
	static ListView browseTo(SQLiteEditor main, File folder) {
		// Index 1 is the tab whose fragment is filesFragment, read on the next line.
		MainTabs.tab(main, 1);
		ListView list = SQLiteEditor.filesFragment.getListView();
		// The leading slash is dropped before splitting, so "/tmp/junit1" gives the parts "tmp"
		// and "junit1", each tapped by its shown name in turn; every part must appear as a row in
		// the folder above it.
		for (String part : folder.getPath().substring(1).split("/"))
			MainTabs.tap(list, R.id.text, part);
		return list;
	}

	private static void back(SQLiteEditor main) {
		// Only the key-down of Back is sent, straight to the activity; settle then waits for the
		// relisting it causes.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MainTabs.settle();
	}

	@Test
	public void browseFilterOpenAndBookmark() throws Exception {
		String dir = tmp.getRoot().getPath();
		db(tmp.newFile("a.db"));
		// "e" has no extension but has an "e-journal" file beside it; the databases-only listing
		// below keeps "e" and drops the journal and the text file.
		db(tmp.newFile("e"));
		tmp.newFile("e-journal");
		tmp.newFile("notes.txt");
		tmp.newFolder("sub");
		db(tmp.newFile("sub/inner.db"));
		SQLiteEditor main = AppHost.startMain().get();

		ListView list = browseTo(main, tmp.getRoot());
		TextView path = (TextView) SQLiteEditor.filesFragment.getView().findViewById(R.id.path);
		// The path view shows a label, a space, then the folder, hence the leading space in the
		// match.
		assertTrue(path.getText().toString().endsWith(" " + dir));
		// ".." comes first, then folders, then files; the filter starts in databases-only mode, so
		// "e-journal" and "notes.txt" are absent.
		assertEquals(Arrays.asList("..", "sub", "a.db", "e"), MainTabs.rows(list, R.id.text));

		MainTabs.tap(list, R.id.text, "sub");
		assertEquals(Arrays.asList("..", "inner.db"), MainTabs.rows(list, R.id.text));
		MainTabs.tap(list, R.id.text, "..");
		assertEquals(Arrays.asList("..", "sub", "a.db", "e"), MainTabs.rows(list, R.id.text));
		MainTabs.tap(list, R.id.text, "sub");
		// Back while inside "sub" restores both the parent listing and the path text, as ".."
		// does.
		back(main);
		assertEquals(Arrays.asList("..", "sub", "a.db", "e"), MainTabs.rows(list, R.id.text));
		assertTrue(path.getText().toString().endsWith(" " + dir));

		// This click turns databases-only off, so the journal and the text file join the listing
		// once settle lets the reload finish.
		SQLiteEditor.filesFragment.getView().findViewById(R.id.chk_databases_only).performClick();
		MainTabs.settle();
		assertEquals(Arrays.asList("..", "sub", "a.db", "e", "e-journal", "notes.txt"), MainTabs.rows(list, R.id.text));

		// Tapping a database starts EditDatabase instead of entering it. The intent carries the
		// file path as its data, and its shell commands quote the path in double quotes so that it
		// stays one argument.
		MainTabs.tap(list, R.id.text, "a.db");
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(EditDatabase.class.getName(), open.getComponent().getClassName());
		assertEquals(dir + "/a.db", open.getData().getPath());
		String file = "\"" + dir + "/a.db\"";
		assertTrue(open.getStringExtra("make_readable_cmd").startsWith("chmod "));
		assertTrue(open.getStringExtra("make_readable_cmd").contains(file));
		assertTrue(open.getStringExtra("make_writeable_cmd").contains(file));
		// The writeable command also names the "-journal" file next to the database.
		assertTrue(open.getStringExtra("make_writeable_cmd").contains("\"" + dir + "/a.db-journal\""));
		assertTrue(open.getStringExtra("restore_permissions_cmd").contains(file));

		// Context menu item 102 on "e" bookmarks it. Tab 2 then shows the file name in app_name
		// and its folder in db_name.
		MainTabs.choose(list, R.id.text, "e", 102);
		MainTabs.tab(main, 2);
		assertEquals(Arrays.asList("e"), MainTabs.rows(SQLiteEditor.bookmarksFragment.getListView(), R.id.app_name));
		assertEquals(Arrays.asList(dir), MainTabs.rows(SQLiteEditor.bookmarksFragment.getListView(), R.id.db_name));
		// Tab 3 lists only "a.db", the one file opened; bookmarking "e" did not add it here.
		MainTabs.tab(main, 3);
		assertEquals(Arrays.asList("a.db"), MainTabs.rows(SQLiteEditor.recentFragment.getListView(), R.id.app_name));
	}

	/** The rows the Files tab shows after its loader lists the folder. */
	private static List<String> listed(String folder, boolean onlyDatabases) {
		// Runs the loader directly on the folder, with a trailing slash and no taps, then settles
		// until it has filled filesFragment's list; the main screen must already be started so
		// that filesFragment is set.
		new ListLoaderThread(SQLiteEditor.filesFragment, folder + "/", onlyDatabases).start();
		MainTabs.settle();
		return MainTabs.rows(SQLiteEditor.filesFragment.getListView(), R.id.text);
	}

	/** Companion files, links, names with spaces or shell characters, sorting, and the fields a row shows. */
	@Test
	public void listingRules() throws Exception {
		String dir = tmp.getRoot().getPath();
		File a = db(tmp.newFile("a.db"));
		// GregorianCalendar months count from zero, so month 2 is shown as "03" in the timestamp
		// checked below.
		a.setLastModified(new GregorianCalendar(2021, 2, 4, 5, 6).getTimeInMillis());
		// The names cover bare files with "-wal" and "-shm" companions, a journal with no base
		// file, a .db with its journal, a name with a space, and folders named with "+", "$" and a
		// double quote, each holding a database.
		for (String name : new String[] { "B.db", "My Notes.sqlite", "w", "w-wal", "s", "s-shm", "x.db", "x.db-journal",
				"lone-journal", "plain.txt", "lost+found/in.db", "odd/cost$x/in.db", "odd/q\"t/in.db" }) {
			// mkdirs comes first so that nested names such as "odd/cost$x/in.db" get their
			// folders.
			new File(dir, name).getParentFile().mkdirs();
			new File(dir, name).createNewFile();
		}
		tmp.newFolder("Zed");
		// "lnk" points to a folder and is listed among the folders; "dblink" points to a.db and
		// appears only with databases-only off.
		Files.createSymbolicLink(new File(dir, "lnk").toPath(), tmp.newFolder("apple").toPath());
		Files.createSymbolicLink(new File(dir, "dblink").toPath(), a.toPath());
		AppHost.startMain();

		// Folders come before files, and each group is ordered ignoring case ("Zed" after "odd",
		// "B.db" after "a.db"). With databases only, the empty "s" and "w" stay beside their
		// "-shm" and "-wal" files, while those files, "lone-journal", "plain.txt" and "dblink"
		// drop out.
		assertEquals(Arrays.asList("..", "apple", "lnk", "lost+found", "odd", "Zed", "a.db", "B.db", "My Notes.sqlite", "s", "w", "x.db"),
				listed(dir, true));
		assertEquals(Arrays.asList("..", "apple", "lnk", "lost+found", "odd", "Zed", "a.db", "B.db", "dblink", "lone-journal",
				"My Notes.sqlite", "plain.txt", "s", "s-shm", "w", "w-wal", "x.db", "x.db-journal"), listed(dir, false));
		ListView list = SQLiteEditor.filesFragment.getListView();
		// In the full listing, index 6 is "a.db" (after ".." and five folders) and index 8 is
		// "dblink", whose size column shows its link target.
		assertEquals("2021-03-04 05:06", MainTabs.rows(list, R.id.timestamp).get(6));
		assertTrue(MainTabs.rows(list, R.id.size).get(6).endsWith(" " + a.length()));
		assertEquals("-> a.db", MainTabs.rows(list, R.id.size).get(8));
		// "lost+found" lists only ".." in databases-only mode, although it holds in.db.
		assertEquals(Arrays.asList(".."), listed(dir + "/lost+found", true));
		assertEquals(Arrays.asList("..", "in.db"), listed(dir + "/odd/cost$x", true));
		assertEquals(Arrays.asList("..", "in.db"), listed(dir + "/odd/q\"t", true));
		// A folder that does not exist still yields the ".." row rather than an empty list.
		assertEquals(Arrays.asList(".."), listed(dir + "/gone", false));
	}

	/** In the full-time listing a device line has one word more, so its name is the twelfth word. */
	@Test
	public void fullTimeDeviceLineKeepsItsName() {
		// After the permissions, link count, owner and group, the device's two numbers take two
		// words and the full time takes five, which pushes the name to word twelve.
		FileEntry dev = new FileEntry("crw-rw-rw-    1 root     root        1,   3 Tue Jan  2 10:00:00 2024 null", "/dev", true);
		assertEquals("null", dev.getName());
	}
}
