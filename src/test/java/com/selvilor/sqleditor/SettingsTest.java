/*
 * Each test opens table t in the grid, picks Settings from its menu with item 3, and starts
 * Preferences from the intent the grid started. Fields keep the grid, its controller and the
 * settings screen. choose opens a list preference's dialog and clicks an entry, and maxRecords
 * types into the max_records dialog and returns the stored string. back leaves Settings for the
 * grid, which may be recreated by then.
 */
package com.selvilor.sqleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.util.TypedValue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 13: Settings, opened from the grid's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	String path;
	EditTable t;
	ActivityController<?> grid;
	Preferences p;

	@Before
	public void openSettings() {
		t = TableHost.openTable(path = TableHost.makeDb(dir.getRoot()), "t");
		// The controller of the grid just shown; kept so that the test can fetch the activity
		// after it is recreated.
		grid = TableHost.last;
		TableHost.menu(t, 3);
		p = TableHost.show(Preferences.class, TableHost.started(t));
	}

	void choose(String key, int entry) {
		ListPreference list = (ListPreference) p.findPreference(key);
		// performClick with the preference screen opens the preference's dialog.
		list.performClick(p.getPreferenceScreen());
		TableHost.settle();
		shadowOf((AlertDialog) list.getDialog()).clickOnItem(entry);
		TableHost.settle();
	}

	String maxRecords(String typed) {
		EditTextPreference max = (EditTextPreference) p.findPreference("max_records");
		max.performClick(p.getPreferenceScreen());
		max.getEditText().setText(typed);
		((AlertDialog) max.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TableHost.settle();
		// Returns what was stored, not what was typed, so refused input shows up as the old value.
		return p.getSharedPreferences("com.selvilor.sqleditor_preferences", 0).getString("max_records", null);
	}

	static boolean light(Activity a) {
		TypedValue v = new TypedValue();
		a.getTheme().resolveAttribute(android.R.attr.isLightTheme, v, true);
		// isLightTheme resolves to non-zero data only for a light theme.
		return v.data != 0;
	}

	void back() {
		p.onBackPressed();
		TableHost.back(t, p);
	}

	@Test
	public void gridTextSizeSetsScale() {
		// Entry 2 of grid_text_size gives the grid a scale of 1.4 once back.
		choose("grid_text_size", 2);
		back();
		assertEquals(1.4f, t.grid.getScale(), 0f);
	}

	@Test
	public void maxRecordsRefusesNonNumber() {
		// "many" is refused: the stored value stays "10000" and a toast shows. "50" is stored with
		// no toast, and the summary shows it.
		assertEquals("10000", maxRecords("many"));
		assertNotNull(ShadowToast.getLatestToast());
		ShadowToast.reset();
		assertEquals("50", maxRecords("50"));
		assertNull(ShadowToast.getLatestToast());
		assertTrue(p.findPreference("max_records").getSummary().toString().contains("50"));
	}

	@Test
	public void themeChangeWarnsOnceAndScreensTakeIt() {
		assertTrue(light(t));
		int shown = ShadowDialog.getShownDialogs().size();
		// The first change adds two dialogs (shown + 2); a second change adds only one (shown +
		// 3).
		choose("theme", 2);
		assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
		choose("theme", 0);
		assertEquals(shown + 3, ShadowDialog.getShownDialogs().size());
		back();
		// After Back the controller holds a new activity with the dark theme, and its three rows
		// are loaded again.
		EditTable recreated = (EditTable) grid.get();
		assertNotSame(t, recreated);
		assertFalse(light(recreated));
		assertEquals(3, recreated.grid.model.getRows().size());
		// Below the rows the grid shows its own background, not the dark window behind it.
		Bitmap drawn = Bitmap.createBitmap(recreated.grid.getWidth(), recreated.grid.getHeight(), Bitmap.Config.ARGB_8888);
		recreated.grid.draw(new Canvas(drawn));
		// The pixel two rows above the bottom at mid-width lies below the rows; a luminance above
		// 0.5 means light.
		assertTrue(Color.luminance(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() - 2)) > 0.5f);
		// An EditDatabase opened afterwards takes the dark theme too.
		assertFalse(light(TableHost.show(EditDatabase.class, TableHost.openIntent(path))));
	}
}
