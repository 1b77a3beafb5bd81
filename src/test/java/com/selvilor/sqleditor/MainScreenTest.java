/*
 * Starts the main screen and checks that its tab widget holds four tabs, each with a non-empty
 * title, and that no two titles are the same.
 */
package com.selvilor.sqleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TabWidget;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	@Test
	public void startShowsFourLabelledTabs() {
		ActivityController<SQLiteEditor> main = AppHost.startMain();

		TabWidget tabs = main.get().tabHost.getTabWidget();
		assertEquals(4, tabs.getTabCount());
		Set<String> labels = new HashSet<String>();
		for (int i = 0; i < 4; i++) {
			String label = ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString();
			assertFalse(label.isEmpty());
			labels.add(label);
		}
		// Duplicate labels would collapse in the set, so a size of 4 means the four titles all
		// differ.
		assertEquals(4, labels.size());
	}
}
