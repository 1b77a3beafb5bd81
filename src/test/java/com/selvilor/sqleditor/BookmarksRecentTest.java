/*
 * Seeds the app's BookmarkStore with real database files, starts the main screen, and drives the
 * Bookmarks list (tab 2) and the Recent list (tab 3) through MainTabs. The tests check row order
 * and the path that a tap or menu item opens. They also check that a delete waits for the dialog's
 * confirm, and that the other tab sees the change after switching.
 */
package com.selvilor.sqleditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 4 and 5: the Bookmarks and Recent tabs list, open and delete their entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarksRecentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String dir;

	/** Real databases in the folder, stored through the app's own store as bookmarks and recent items. */
	private void store(String[] bookmarks, String... recent) throws Exception {
		// All files go in the temporary root, which assertOpened and the folder rows compare
		// against.
		dir = tmp.getRoot().getPath();
		BookmarkStore store = new BookmarkStore(RuntimeEnvironment.getApplication()).open();
		for (String name : bookmarks) {
			FilesTabTest.db(new File(dir, name));
			store.insertBookmark(dir, name, null, null);
		}
		for (String name : recent) {
			FilesTabTest.db(new File(dir, name));
			store.insertHistory(dir, name, null, null);
			// The pause makes each history entry stored later than the one before. The assertions
			// expect Recent to list the last one stored first.
			Thread.sleep(2);
		}
		store.close();
	}

	private void assertOpened(SQLiteEditor main, String name) {
		// Reads the next started intent, so each call uses one up. A step that started nothing
		// fails here on a null intent.
		assertEquals(dir + "/" + name, shadowOf(main).getNextStartedActivity().getData().getPath());
	}

	private static ListView list(int tab) {
		return tab == 2 ? SQLiteEditor.bookmarksFragment.getListView() : SQLiteEditor.recentFragment.getListView();
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete runs after the click, so the looper is settled before the rows are read.
		MainTabs.settle();
	}

	@Test
	public void bookmarksListOpenAndDelete() throws Exception {
		store(new String[] { "b.db", "a.db" });
		SQLiteEditor main = AppHost.startMain().get();
		MainTabs.tab(main, 2);
		// Bookmarks come back in name order, a.db then b.db, though b.db was stored first.
		assertEquals(Arrays.asList("a.db", "b.db"), MainTabs.rows(list(2), R.id.app_name));
		assertEquals(Arrays.asList(dir, dir), MainTabs.rows(list(2), R.id.db_name));

		MainTabs.tap(list(2), R.id.app_name, "b.db");
		assertOpened(main, "b.db");

		// Item 202 only asks. The row stays until confirm() presses the positive button.
		MainTabs.choose(list(2), R.id.app_name, "a.db", 202);
		assertEquals(Arrays.asList("a.db", "b.db"), MainTabs.rows(list(2), R.id.app_name));
		confirm();
		assertEquals(Arrays.asList("b.db"), MainTabs.rows(list(2), R.id.app_name));

		MainTabs.tab(main, 3);
		// Recent holds only b.db: the tap above recorded it, while a.db was never opened.
		assertEquals(Arrays.asList("b.db"), MainTabs.rows(list(3), R.id.app_name));
	}

	@Test
	public void recentNewestFirstOpenDeleteAndBookmark() throws Exception {
		store(new String[] { "marked.db" }, "old.db", "new.db");
		SQLiteEditor main = AppHost.startMain().get();
		// Bookmarks answers context items first (its page is made first), so a shared item id would show.
		MainTabs.tab(main, 2);
		MainTabs.tab(main, 3);
		assertEquals(Arrays.asList("new.db", "old.db"), MainTabs.rows(list(3), R.id.app_name));

		MainTabs.tap(list(3), R.id.app_name, "old.db");
		assertOpened(main, "old.db");
		// Item 204 opens the row's database, as a tap does.
		MainTabs.choose(list(3), R.id.app_name, "new.db", 204);
		assertOpened(main, "new.db");

		// Item 206 bookmarks new.db, which tab 2 shows at the end. Item 205 asks to remove it from
		// Recent.
		MainTabs.choose(list(3), R.id.app_name, "new.db", 206);
		MainTabs.choose(list(3), R.id.app_name, "new.db", 205);
		assertEquals(Arrays.asList("new.db", "old.db"), MainTabs.rows(list(3), R.id.app_name));
		confirm();
		assertEquals(Arrays.asList("old.db"), MainTabs.rows(list(3), R.id.app_name));

		MainTabs.tab(main, 2);
		// The bookmark made from Recent stays after the Recent entry is deleted.
		assertEquals(Arrays.asList("marked.db", "new.db"), MainTabs.rows(list(2), R.id.app_name));
	}

	/** A delete reloads the list where the user was; it does not jump back to the top. */
	@Test
	public void deleteKeepsTheListsPlace() throws Exception {
		String[] names = new String[30];
		// Thirty names from n10.db to n39.db. All have two digits, so name order and string order
		// agree.
		for (int i = 0; i < names.length; i++)
			names[i] = "n" + (10 + i) + ".db";
		// The same names serve as both bookmarks and recent items, so both lists have 30 rows.
		store(names, names);
		SQLiteEditor main = AppHost.startMain().get();
		for (int tab = 2; tab <= 3; tab++) {
			MainTabs.tab(main, tab);
			ListView list = list(tab);
			// Row 10 is chosen. The next assertion expects the choose step to leave it as the
			// first visible row.
			String row = MainTabs.rows(list, R.id.app_name).get(10);
			MainTabs.choose(list, R.id.app_name, row, tab == 2 ? 202 : 205);
			assertEquals(10, list.getFirstVisiblePosition());
			confirm();
			// 29 of the 30 rows remain.
			assertEquals(29, list.getCount());
			assertEquals(10, list.getFirstVisiblePosition());
		}
	}
}
