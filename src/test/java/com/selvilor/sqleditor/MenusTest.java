/*
 * Builds the main screen's options menu into a RoboMenu, selects one item by id as a tap does, and
 * reads the activity the screen starts from the Robolectric shadow. Ids 3, 1 and 5 give
 * Preferences, a send chooser and AboutActivity. The About intent is then used to start that
 * screen for real and close it.
 */
package com.selvilor.sqleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

/** Job 6: the main screen's menu starts Settings, the send chooser and About. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenusTest {

	/** Picks the item with the given id from the menu the screen builds, as a tap on it does. */
	private static Intent choose(SQLiteEditor main, int id) {
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// The menu must hold exactly three items, so adding one fails here.
		assertEquals(3, menu.size());
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		MainTabs.settle();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void settingsEmailAndAbout() throws Exception {
		SQLiteEditor main = AppHost.startMain().get();
		// The send subject and the About text both end with this version name.
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;

		assertEquals(Preferences.class.getName(), choose(main, 3).getComponent().getClassName());

		Intent chooser = choose(main, 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(version));

		Intent about = choose(main, 5);
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		String shown = ((TextView) screen.findViewById(R.id.version_text)).getText().toString();
		assertTrue(shown, shown.endsWith(" " + version));
		// OK finishes the About screen.
		screen.findViewById(R.id.buttonOK).performClick();
		assertTrue(screen.isFinishing());
	}
}
