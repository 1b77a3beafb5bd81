/*
 * Opens table t of a fresh database that TableHost makes, with the file set to rw-------. The
 * tests then drive the grid's menu items, its long-press dialog, and the TableRecord screen those
 * start. Each test compares the grid's rows with the rows read back from the file, both as strings
 * joined with '|'. The last test instead reads column rules through DatabaseFile.findTable.
 */
package com.selvilor.sqleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 12: edits from the grid's menu and its long-press record menu, shown at once and written to the file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	String path;
	EditTable t;

	@Before
	public void open() {
		path = TableHost.makeDb(dir.getRoot());
		// Only the owner may write the file, so edits go through the app's own chmod commands. The
		// last check in editCellAndRecord can then tell that the mode was restored.
		perms("rw-------");
		t = TableHost.openTable(path, "t");
	}

	/** Runs the record screen the grid started: types the given field values (null: leave), Save. */
	TableRecord save(String... values) {
		TableRecord r = TableHost.child(t, TableRecord.class);
		for (int i = 0; i < values.length; i++)
			if (values[i] != null)
				((EditText) r.findViewById(i)).setText(values[i]);
		r.findViewById(R.id.buttonSave).performClick();
		// Hands control back from the record screen to the grid before the rows are read.
		TableHost.back(t, r);
		return r;
	}

	/** Sets the file's mode, gives the mode it had. */
	String perms(String mode) {
		try {
			Path file = Paths.get(path);
			String was = PosixFilePermissions.toString(Files.getPosixFilePermissions(file));
			Files.setPosixFilePermissions(file, PosixFilePermissions.fromString(mode));
			// Returning the old mode lets a caller check a mode and set it in one call.
			return was;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TableHost.settle();
	}

	@Test
	public void editCellAndRecord() {
		// tap takes the column first, then the row, so this selects the b in row 0. Item 1 then
		// starts a screen with a single field 0, and save types bb into it.
		TableHost.tap(t, 1, 0);
		TableHost.menu(t, 1);
		save("bb");
		assertEquals("1|bb|2", TableHost.rows(t).get(0));

		TableHost.tap(t, 2, 1);
		TableHost.menu(t, 12);
		TableRecord r = save(null, null, "30");
		// In a record edit the first field is disabled; the second still holds c.
		assertFalse(r.findViewById(0).isEnabled());
		assertEquals("c", ((EditText) r.findViewById(1)).getText().toString());
		assertEquals("2|c|30", TableHost.rows(t).get(1));
		// The file has the same rows, so the edits were written, not only shown.
		assertEquals(Arrays.asList("1|bb|2", "2|c|30", "3|a|1"), TableHost.fileRows(path));
		// The shell's chmod commands made the file writable for each edit and restored its mode.
		assertEquals("rw-------", perms("rw-------"));
	}

	@Test
	public void newAndCopyRecord() {
		// Item 14 adds a new record. The first field is left as it is, and the row gets 4.
		TableHost.menu(t, 14);
		// The quote in d'q is stored exactly as typed.
		save(null, "d'q", "4");
		TableHost.tap(t, 0, 2);
		// Item 15 copies the selected row 3|a|1 into a new record, which gets the next number, 5.
		TableHost.menu(t, 15);
		save();
		assertEquals(Arrays.asList("1|b|2", "2|c|3", "3|a|1", "4|d'q|4", "5|a|1"), TableHost.rows(t));
		assertEquals(TableHost.rows(t), TableHost.fileRows(path));
	}

	@Test
	public void deleteRecordAndAll() {
		TableHost.tap(t, 0, 1);
		// Item 13 asks first, so the file still has three rows until yes() confirms.
		TableHost.menu(t, 13);
		assertEquals(3, TableHost.fileRows(path).size());
		yes();
		assertEquals(Arrays.asList("1|b|2", "3|a|1"), TableHost.rows(t));

		// After filtering for b, item 16 deletes only the filtered rows, and 3|a|1 stays in the
		// file.
		FilterTest.filter(t, 2, "b");
		TableHost.menu(t, 16);
		yes();
		assertEquals(Arrays.asList(), TableHost.rows(t));
		assertEquals(Arrays.asList("3|a|1"), TableHost.fileRows(path));
		// After item 102, item 16 empties the file, so the filter no longer limits the delete.
		TableHost.menu(t, 102);
		TableHost.menu(t, 16);
		yes();
		assertEquals(Arrays.asList(), TableHost.rows(t));
		assertEquals(Arrays.asList(), TableHost.fileRows(path));
	}

	@Test
	public void longPressOffersTheFiveActions() {
		// What each item starts: fields, action type, second field's value; item 2 asks to delete.
		String[] started = { "1 0 c", "3 0 c", null, "3 1 null", "3 1 a" };
		for (int i = 0; i < 5; i++) {
			// Long-press on column 1 of row 1, whose second field is c while that row is 2|c|3.
			TableHost.longPress(t, 1, 1);
			ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(5, menu.getItems().length);
			menu.clickOnItem(i);
			TableHost.settle();
			if (started[i] == null) {
				// Item 2 deletes row 1 once confirmed. After that, row 1 is 3|a|1, which is why
				// items 3 and 4 see a as the copied value.
				yes();
				continue;
			}
			// Each item that is not a delete starts the record screen for a result, so the intent
			// is read from that queue.
			Intent in = shadowOf(t).getNextStartedActivityForResult().intent;
			String[] v = in.getStringArrayExtra("field_values");
			// A start with one field reads v[0], otherwise v[1]. For example, item 0 gives 1
			// field, action 0 and c.
			assertEquals(started[i], v.length + " " + in.getIntExtra("action_type", -1) + " " + v[v.length > 1 ? 1 : 0]);
		}
		assertEquals(Arrays.asList("1|b|2", "3|a|1"), TableHost.fileRows(path));
	}

	/** Column definitions are found for names in all five quoting forms, with regex characters. */
	@Test
	public void columnRulesForQuotedNames() throws Exception {
		// Flags 0 opens the file read-write.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, 0);
		// The column names use double quotes, single quotes, backquotes and brackets, and the
		// table name holds braces, which are regex characters.
		db.execSQL("CREATE TABLE \"{q t}\" (\"a a\" INTEGER PRIMARY KEY AUTOINCREMENT, 'b' TEXT NOT NULL,"
				+ " `c (mb)` TEXT, [d d] TEXT NOT NULL, e TEXT NOT NULL)");
		// The doubled double quote in the name is read back as x"y, and the key column comes last.
		db.execSQL("CREATE TABLE q2 (\"x\"\"y\" TEXT NOT NULL, z INTEGER PRIMARY KEY AUTOINCREMENT)");
		// An FTS table given no column list has the one column "content".
		db.execSQL("CREATE VIRTUAL TABLE f USING fts4");
		db.close();
		StringBuilder flags = new StringBuilder();
		DatabaseFile file = new DatabaseFile(path, "", "", t);
		// Names come back without their quotes. A PRIMARY KEY AUTOINCREMENT column is auto and
		// nullable, and a NOT NULL column is not nullable.
		for (String table : new String[] { "{q t}", "q2", "f" })
			for (ColumnInfo c : file.findTable(table).getColumns())
				flags.append(c.getName()).append(c.isAutoIncrement() ? " auto" : "").append(c.isNullable() ? " null," : ",");
		assertEquals("a a auto null,b,c (mb) null,d d,e,x\"y null,z null,content null,", flags.toString());
	}
}
