/*
 * Opens EditDatabase with the intent TableHost.openIntent builds for a file, and checks what the
 * screen lists or which error it shows. The fixture from TableHost.makeDb holds table t and view
 * v. Other tests use a file that is not SQLite, a database held under an exclusive lock in WAL
 * mode, and one whose view has lost its table. The last test checks only the chmod extras of the
 * intent.
 */
package com.selvilor.sqleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 9: a database file opened with the intent the app builds lists its tables and views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenDatabaseTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void listsTablesAndMarksViews() {
		EditDatabase db = TableHost.show(EditDatabase.class, TableHost.openIntent(TableHost.makeDb(dir.getRoot())));
		assertEquals("shop.db", db.getTitle().toString());
		// The system tables android_metadata and sqlite_sequence are listed beside t, and the view
		// carries the " - (View)" suffix.
		assertEquals(Arrays.asList("android_metadata", "sqlite_sequence", "t", "v - (View)"), TableHost.labels(db));
	}

	@Test
	public void fileThatIsNoDatabaseShowsErrorThatClosesScreen() throws Exception {
		File junk = dir.newFile("notes.db");
		// Plain text is not an SQLite file, so opening it fails and the error dialog shows.
		Files.write(junk.toPath(), "this is plain text, not an SQLite file at all.".getBytes());
		EditDatabase db = TableHost.show(EditDatabase.class, TableHost.openIntent(junk.getPath()));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		// The positive button closes the screen as well as the dialog.
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TableHost.settle();
		assertTrue(db.isFinishing());
	}

	/** A database another connection keeps locked is read from a copy with its -wal, under a path with $. */
	@Test
	public void lockedDatabaseIsReadFromTempCopyWithItsWal() throws Exception {
		// The folder "a$b" puts a $ into the path, which the copy must keep literal.
		String path = TableHost.makeDb(dir.newFolder("a$b"));
		SQLiteDatabase hold = SQLiteDatabase.openDatabase(path, null, 0);
		for (String pragma : new String[] { "locking_mode=EXCLUSIVE", "journal_mode=WAL" }) {
			Cursor c = hold.rawQuery("PRAGMA " + pragma, null);
			c.moveToFirst();
			c.close();
		}
		hold.execSQL("CREATE TABLE w (x)");
		// Table w so far exists only in the -wal file, so only a copy that takes the -wal along
		// shows it.
		assertTrue(new File(path + "-wal").length() > 0);
		EditDatabase db = TableHost.show(EditDatabase.class, TableHost.openIntent(path));
		// Index 4 comes after the four labels of the fixture.
		assertEquals("w", TableHost.labels(db).get(4));
		// tempDbFile in the app's files folder is the copy that was opened.
		assertTrue(new File(db.getFilesDir(), "tempDbFile").exists());
		hold.close();
	}

	/** A view whose table was dropped can't be read: the error dialog gives SQLite's reason. */
	@Test
	public void unreadableViewShowsItsError() {
		String path = TableHost.makeDb(dir.getRoot());
		SQLiteDatabase hold = SQLiteDatabase.openDatabase(path, null, 0);
		// Dropping t leaves view v pointing at a table that no longer exists.
		hold.execSQL("DROP TABLE t");
		hold.close();
		TableHost.show(EditDatabase.class, TableHost.openIntent(path));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(error).getMessage().toString().contains("no such table"));
	}

	/** A database in a folder directly under the root gets that folder's chmod commands too. */
	@Test
	public void folderUnderRootGetsItsChmodCommands() throws Exception {
		// The file is created in /tmp, a folder directly under the root, and deleted in finally.
		File file = File.createTempFile("shop", ".db", new File("/tmp"));
		try {
			Intent open = TableHost.openIntent(FilesTabTest.db(file).getPath());
			for (String extra : new String[] { "make_readable_cmd", "make_writeable_cmd", "restore_permissions_cmd" })
				assertTrue(open.getStringExtra(extra).endsWith(" \"/tmp\""));
		} finally {
			file.delete();
		}
	}
}
