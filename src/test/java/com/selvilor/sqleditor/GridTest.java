/*
 * Tests the table grid of EditTable on the three-row fixture from TableHost.makeDb, whose rows
 * read "id|name|qty". TableHost.tap takes a column, then a row, and a row of -1 hits the header.
 * key sends a down and up pair through dispatchKeyEvent, and the selection is read back from
 * t.grid. The last test writes max_records to the app's default preferences before opening the
 * table.
 */
package com.selvilor.sqleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 10: the grid of a table tapped in the tables list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void rowsLoadTapSelectsHeaderTapSorts() {
		EditTable t = TableHost.openTable(TableHost.makeDb(dir.getRoot()), "t");
		assertEquals("t", t.getTitle().toString());
		assertEquals(Arrays.asList("1|b|2", "2|c|3", "3|a|1"), TableHost.rows(t));

		// Column 2 and row 1, as the two asserts below confirm.
		TableHost.tap(t, 2, 1);
		assertEquals(1, t.grid.getSelectedRow());
		assertEquals(2, t.grid.getSelectedColumn());

		// The first header tap on column 1 (name) sorts a, b, c; a second tap reverses it to c, b,
		// a.
		TableHost.tap(t, 1, -1);
		assertEquals(Arrays.asList("3|a|1", "1|b|2", "2|c|3"), TableHost.rows(t));
		TableHost.tap(t, 1, -1);
		assertEquals(Arrays.asList("2|c|3", "1|b|2", "3|a|1"), TableHost.rows(t));
	}

	@Test
	public void dpadMovesSelection() {
		EditTable t = TableHost.openTable(TableHost.makeDb(dir.getRoot()), "t");
		TableHost.tap(t, 0, 0);
		// key, then the selected row and column
		int[][] moves = { { KeyEvent.KEYCODE_DPAD_DOWN, 1, 0 }, { KeyEvent.KEYCODE_DPAD_RIGHT, 1, 1 },
				{ KeyEvent.KEYCODE_DPAD_RIGHT, 1, 2 }, { KeyEvent.KEYCODE_DPAD_UP, 0, 2 },
				{ KeyEvent.KEYCODE_DPAD_LEFT, 0, 1 } };
		// Each move starts where the previous one left off, beginning at row 0, column 0.
		for (int[] m : moves) {
			key(t, m[0]);
			assertEquals(m[1], t.grid.getSelectedRow());
			assertEquals(m[2], t.grid.getSelectedColumn());
		}
	}

	static void key(EditTable t, int code) {
		// Both a down and an up are sent, as a real key press delivers them.
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** A third header tap sorts ascending again; keys stop at the edges; a tap below the rows deselects. */
	@Test
	public void sortAndSelectionEdges() {
		EditTable t = TableHost.openTable(TableHost.makeDb(dir.getRoot()), "t");
		// Three taps on column 2 (qty) go ascending, descending, then ascending again, so qty 1,
		// 2, 3 gives ids 3, 1, 2.
		for (int i = 0; i < 3; i++)
			TableHost.tap(t, 2, -1);
		assertEquals(Arrays.asList("3|a|1", "1|b|2", "2|c|3"), TableHost.rows(t));
		TableHost.tap(t, 0, 0);
		// From row 0, column 0, Up and Left leave the selection where it is.
		key(t, KeyEvent.KEYCODE_DPAD_UP);
		key(t, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("0 0", t.grid.getSelectedRow() + " " + t.grid.getSelectedColumn());
		TableHost.tap(t, 2, 2);
		key(t, KeyEvent.KEYCODE_DPAD_DOWN);
		key(t, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("2 2", t.grid.getSelectedRow() + " " + t.grid.getSelectedColumn());
		// Row 5 lies past the three rows, so this tap clears the selection and getSelectedRow
		// returns -1.
		TableHost.tap(t, 1, 5);
		assertEquals(-1, t.grid.getSelectedRow());
	}

	@Test
	public void maxRecordsLimitsRowsAndWarns() {
		String path = TableHost.makeDb(dir.getRoot());
		// This is the default shared preferences file for the package; max_records is stored as a
		// string, and commit writes it before EditTable opens and reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.selvilor.sqleditor_preferences", 0).edit()
				.putString("max_records", "2").commit();
		EditTable t = TableHost.openTable(path, "t");
		assertEquals(Arrays.asList("1|b|2", "2|c|3"), TableHost.rows(t));
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		// The warning names the limit with spaces around it, hence the match on " 2 ".
		assertTrue(shadowOf(warning).getMessage().toString().contains(" 2 "));
	}
}
