/*
 * Starts the main screen, switches to tab 2, pauses and stops the screen, then starts a fresh main
 * screen and checks that both its tab host and its pager open on tab 2.
 */
package com.selvilor.sqleditor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Job 1: the tab in use when the main screen stops is the one shown at its next start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabKeptTest {

	@Test
	public void tabInUseIsShownAtNextStart() {
		ActivityController<SQLiteEditor> first = AppHost.startMain();
		// A first start opens on tab 0.
		assertEquals(0, first.get().tabHost.getCurrentTab());
		MainTabs.tab(first.get(), 2);
		first.pause().stop();
		// Lets work posted during stop run before the second start.
		MainTabs.settle();

		SQLiteEditor next = AppHost.startMain().get();
		assertEquals(2, next.tabHost.getCurrentTab());
		// The pager's page follows the restored tab.
		assertEquals(2, next.pager.getCurrentItem());
	}
}
