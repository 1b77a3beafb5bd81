/*
 * Drives the Filter screen from the table grid and checks the rows the grid then shows. filter()
 * opens the screen through menu item 101, picks a spinner entry, types the value and presses OK;
 * TableHost.back then returns to the grid. Menu item 102 clears the filter. Rows are compared as
 * "id|name|qty" strings on the fixture table from TableHost.makeDb.
 */
package com.selvilor.sqleditor;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 11: filter one column or all through the Filter screen, clear the filter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Chooses Filter in the grid's menu, picks the spinner entry, types the value, OK. */
	static void filter(EditTable t, int entry, String value) {
		TableHost.menu(t, 101);
		Filter f = TableHost.child(t, Filter.class);
		Spinner fields = (Spinner) f.findViewById(R.id.fieldList);
		// Checks that entry 2 is the "name" column, so the indexes the tests pass point at the
		// intended spinner entries.
		assertEquals("name", fields.getItemAtPosition(2));
		fields.setSelection(entry);
		((EditText) f.findViewById(R.id.filterValue)).setText(value);
		f.findViewById(R.id.buttonOK).performClick();
		TableHost.back(t, f);
	}

	@Test
	public void filterOneColumnOrAllThenClear() {
		EditTable t = TableHost.openTable(TableHost.makeDb(dir.getRoot()), "t");
		// Entry 2 filters the name column, where only one row holds "a". Entry 0 with "2" matches
		// across columns: row 2 by its id and row 1 by its qty of 2.
		filter(t, 2, "a");
		assertEquals(Arrays.asList("3|a|1"), TableHost.rows(t));
		filter(t, 0, "2");
		assertEquals(Arrays.asList("1|b|2", "2|c|3"), TableHost.rows(t));
		// Item 102 clears the filter, and all three rows come back in id order.
		TableHost.menu(t, 102);
		assertEquals(Arrays.asList("1|b|2", "2|c|3", "3|a|1"), TableHost.rows(t));
	}

	/** A value with a quote matches literally; the screen opens again on the filter set; Cancel keeps it. */
	@Test
	public void quotedValueReopenAndCancel() {
		String path = TableHost.makeDb(dir.getRoot());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, 0);
		// SQL doubles the single quote, so the stored name is it's.
		db.execSQL("INSERT INTO t (name, qty) VALUES ('it''s', 7)");
		db.close();
		EditTable t = TableHost.openTable(path, "t");
		// "t's" finds "it's", so the value matches as a part of the name and its quote is taken as
		// a plain character.
		filter(t, 2, "t's");
		assertEquals(Arrays.asList("4|it's|7"), TableHost.rows(t));
		TableHost.menu(t, 101);
		Filter f = TableHost.child(t, Filter.class);
		assertEquals(2, ((Spinner) f.findViewById(R.id.fieldList)).getSelectedItemPosition());
		assertEquals("t's", ((EditText) f.findViewById(R.id.filterValue)).getText().toString());
		// Cancel leaves the filter that was set, so the same single row remains.
		f.findViewById(R.id.buttonCancel).performClick();
		TableHost.back(t, f);
		assertEquals(Arrays.asList("4|it's|7"), TableHost.rows(t));
	}
}
