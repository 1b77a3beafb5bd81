/*
 * Exercises the Browser screen on real files in a temporary folder. The screen is reached either
 * from DatabaseList's Browse button or started directly with a path extra. Every step that posts
 * work is followed by settle, which runs the looper with FindHost.pass so the screen's checks keep
 * passing. The tests cover listing and filtering, going into folders and back, opening and
 * bookmarking files, leaving the browser, and how names, links, sizes, dates and permissions are
 * shown.
 */
package com.selvilor.sqleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Browse from the database list of an app with data folders d1 and d2. */
	private Browser browse(String... files) throws Exception {
		// Creates the named files and their folders under the temporary root. The app intent
		// carries both data folders joined by ';'.
		FindHost.files(tmp.getRoot(), files);
		DatabaseList list = FindHost.start(DatabaseList.class,
				FindHost.appIntent(tmp.getRoot() + "/d1;" + tmp.getRoot() + "/d2"), a -> a.checkPassed = true).get();
		list.findViewById(R.id.buttonBrowse).performClick();
		// The Browse click only records an intent. Starting it here gives the Browser that intent
		// names.
		return start(shadowOf(list).getNextStartedActivity());
	}

	private static Browser start(Intent in) {
		return FindHost.start(Browser.class, in, b -> b.checkPassed = true).get();
	}

	private static void settle() {
		AppHost.settle(FindHost.pass);
	}

	private static void back(Browser b) {
		// Back is sent as a key down followed by a key up, as a device sends it, so a handler on
		// either event sees it.
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	private static String text(ListView l, String name, int id) {
		// Finds the row by the name it shows, then reads the text of the given view in that row.
		return ((TextView) FindHost.row(l, FindHost.rows(l).indexOf(name)).findViewById(id)).getText().toString();
	}

	@Test
	public void browseListsGoesIntoFoldersAndBack() throws Exception {
		Browser b = browse("d1/databases/zeta.db", "d1/databases/Alpha", "d1/databases/Alpha-wal", "d1/notes.txt",
				"d1/app.db", "d2/databases/x.db");
		ListView l = b.getListView();
		String d1 = tmp.getRoot() + "/d1";
		// The path label ends with the first data folder and a slash, so Browse starts in d1, not
		// d2.
		assertTrue(((TextView) b.findViewById(R.id.path)).getText().toString().endsWith(" " + d1 + "/"));
		// With databases only ticked, notes.txt is hidden. Folders are listed first, then files.
		assertEquals(Arrays.asList("databases", "app.db"), FindHost.rows(l));
		b.findViewById(R.id.chk_databases_only).performClick();
		settle();
		// Unticking the box shows every file, notes.txt included.
		assertEquals(Arrays.asList("databases", "app.db", "notes.txt"), FindHost.rows(l));
		FindHost.tap(l, "databases");
		settle();
		// Inside a folder the '..' row comes first. With the filter off, the -wal companion is
		// listed too.
		assertEquals(Arrays.asList("..", "Alpha", "Alpha-wal", "zeta.db"), FindHost.rows(l));
		// Back returns to d1 with the filter still off.
		back(b);
		assertEquals(Arrays.asList("databases", "app.db", "notes.txt"), FindHost.rows(l));
		FindHost.tap(l, "databases");
		settle();
		// '..' goes up and gives the same rows as Back.
		FindHost.tap(l, "..");
		settle();
		assertEquals(Arrays.asList("databases", "app.db", "notes.txt"), FindHost.rows(l));
	}

	@Test
	public void browserOpensBookmarksAndExits() throws Exception {
		Browser b = browse("d1/databases/a.db", "d1/app.db");
		ListView l = b.getListView();
		String db = tmp.getRoot() + "/d1/app.db";
		FindHost.tap(l, "app.db");
		settle();
		Intent edit = shadowOf(b).getNextStartedActivity();
		assertEquals(EditDatabase.class.getName(), edit.getComponent().getClassName());
		assertEquals(db, edit.getData().getPath());
		// Opening a file from the browser records it as a recent item.
		assertEquals(Arrays.asList(db), FindHost.stored(false));
		// A folder's long-press menu offers only item 101. A file's menu adds item 102.
		assertEquals(Arrays.asList(101), FindHost.longPress(l, "databases"));
		assertEquals(Arrays.asList(101, 102), FindHost.longPress(l, "app.db"));
		// Item 102 stores app.db as a bookmark, as stored(true) shows below.
		FindHost.choose(102);
		settle();
		assertEquals(Arrays.asList(db), FindHost.stored(true));
		FindHost.longPress(l, "app.db");
		// Item 101 opens the file, as the next intent's path shows.
		FindHost.choose(101);
		settle();
		assertEquals(db, shadowOf(b).getNextStartedActivity().getData().getPath());
		// Exit browser from inside a folder; a browser started again closes on Back at its start.
		FindHost.tap(l, "databases");
		settle();
		// Option 2 finishes the browser even from inside a folder, without going back up first.
		shadowOf(b).getOptionsMenu().performIdentifierAction(2, 0);
		assertTrue(b.isFinishing());
		// With the same intent the browser starts at d1 again. Back there, with no history, closes
		// it.
		Browser again = start(b.getIntent());
		back(again);
		assertTrue(again.isFinishing());
	}

	/** Names with spaces, quote and dollar; links; companions; date and size; lost+found; chmod commands. */
	@Test
	public void listingRules() throws Exception {
		File d1 = new File(tmp.getRoot(), "d1");
		// Adds a folder whose name holds a space, a quote and a dollar sign, a companion C-shm,
		// plain n and n.txt, and a lost+found folder with a database inside.
		FindHost.files(d1, "we \"$ird/in.db", "C", "C-shm", "n", "n.txt", "lost+found/x.db");
		File db = new File(d1, "a b.db");
		Files.write(db.toPath(), new byte[5]);
		// GregorianCalendar counts months from 0, so month 1 is February and the row shows
		// 2001-02-03 04:05.
		db.setLastModified(new GregorianCalendar(2001, 1, 3, 4, 5).getTimeInMillis());
		// Link targets are relative to d1.
		Files.createSymbolicLink(new File(d1, "to dir").toPath(), new File("we \"$ird").toPath());
		Files.createSymbolicLink(new File(d1, "link.db").toPath(), new File("a b.db").toPath());
		Path in = new File(d1, "we \"$ird/in.db").toPath();
		// The file starts as rw-r-----, so the final check can see other-write added.
		Files.setPosixFilePermissions(in, PosixFilePermissions.fromString("rw-r-----"));
		Browser b = start(new Intent().putExtra("path", d1.getPath()));
		ListView l = b.getListView();
		// Folders come first, and the link to a folder counts as one. C-shm, n and n.txt are not
		// listed, while C and link.db are.
		assertEquals(Arrays.asList("lost+found", "to dir", "we \"$ird", "a b.db", "C", "link.db"), FindHost.rows(l));
		assertEquals("2001-02-03 04:05", text(l, "a b.db", R.id.timestamp));
		// The size text ends with the byte count, 5.
		assertTrue(text(l, "a b.db", R.id.size).endsWith(" 5"));
		// A link's size field shows its target instead of a size.
		assertEquals("-> a b.db", text(l, "link.db", R.id.size));
		FindHost.tap(l, "lost+found");
		settle();
		// lost+found opens to only '..', and its x.db is not listed.
		assertEquals(Arrays.asList(".."), FindHost.rows(l));
		back(b);
		FindHost.tap(l, "to dir");
		settle();
		// Following the folder link lists the target's contents.
		assertEquals(Arrays.asList("..", "in.db"), FindHost.rows(l));
		back(b);
		FindHost.tap(l, "we \"$ird");
		settle();
		assertEquals(Arrays.asList("..", "in.db"), FindHost.rows(l));
		// The permission commands handed to the next screen run, as it runs them, on this very file.
		FindHost.tap(l, "in.db");
		settle();
		// Takes the command from the started intent's make_writeable_cmd extra and runs it through
		// the static shell.
		SQLiteEditor.shell.tryCommand(shadowOf(b).getNextStartedActivity().getStringExtra("make_writeable_cmd"));
		// Other-write is added, so rw-r----- becomes rw-r--rw-, while the owner and group bits
		// stay as they were.
		assertEquals("rw-r--rw-", PosixFilePermissions.toString(Files.getPosixFilePermissions(in)));
	}
}
