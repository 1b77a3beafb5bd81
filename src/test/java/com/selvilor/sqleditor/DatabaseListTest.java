/*
 * Tests the DatabaseList screen for an app whose data folders come in the intent as a
 * ';'-separated list. The first scan on start and the deeper Search scan are checked by the rows
 * they leave. Taps and long-presses are checked by the intent they start and by the recent and
 * bookmark entries stored. FindHost.pass keeps the screen's checks passing at each settle.
 */
package com.selvilor.sqleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DatabaseListTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The database list of an app with these data folders (relative to the temporary root). */
	private ActivityController<DatabaseList> open(String path, String... files) throws Exception {
		FindHost.files(tmp.getRoot(), files);
		// Each '~' in path becomes the temporary root before the intent is built.
		return FindHost.start(DatabaseList.class, FindHost.appIntent(path.replace("~", tmp.getRoot().getPath())),
				a -> a.checkPassed = true);
	}

	@Test
	public void firstScanTapThenScanAfterComingBack() throws Exception {
		String r = tmp.getRoot().getPath();
		ActivityController<DatabaseList> c = open("~/d1;~/d2", "d1/databases/zeta.db", "d1/databases/Alpha",
				"d1/databases/Alpha-wal", "d1/databases/readme.txt", "d1/files/extra.db", "d1/files/cache/n.db",
				"d1/cache/skip.db", "d2/databases/mid.sqlite");
		DatabaseList a = c.get();
		ListView list = a.getListView();
		assertEquals(Arrays.asList("Alpha", "mid.sqlite", "zeta.db"), FindHost.rows(list));
		assertEquals(View.VISIBLE, a.findViewById(R.id.buttonSearch).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.buttonBrowse).getVisibility());

		FindHost.tap(list, "zeta.db");
		AppHost.settle(FindHost.pass);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(EditDatabase.class.getName(), edit.getComponent().getClassName());
		assertEquals(r + "/d1/databases/zeta.db", edit.getData().getPath());
		// The tap also stores the file as a recent item.
		assertEquals(Arrays.asList(r + "/d1/databases/zeta.db"), FindHost.stored(false));

		// The screen is stopped and restarted before Search, so the scan runs on a screen that
		// came back to the front.
		c.pause().stop();
		AppHost.settle(FindHost.pass);
		c.restart().start().resume();
		AppHost.settle(FindHost.pass);
		a.findViewById(R.id.buttonSearch).performClick();
		// The progress dialog is taken right after the click, before settle lets the scan finish.
		ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
		AppHost.settle(FindHost.pass);
		// Search adds files/extra.db but still skips cache/skip.db and files/cache/n.db. The rows
		// are compared as sets, so their order is not checked here.
		assertEquals(new HashSet<String>(Arrays.asList("Alpha", "zeta.db", "extra.db", "mid.sqlite")),
				new HashSet<String>(FindHost.rows(list)));
		// The message had reached d2/databases, and the dialog was dismissed when the scan was
		// done.
		assertTrue(shadowOf(p).getMessage().toString().contains(r + "/d2/databases"));
		assertTrue(shadowOf(p).hasBeenDismissed());
	}

	@Test
	public void longPressAddsBookmark() throws Exception {
		ListView list = open("~/d1", "d1/databases/a.db", "d1/databases/b.db").get().getListView();
		// A database row's menu offers items 101 and 102, and 102 adds the bookmark.
		assertEquals(Arrays.asList(101, 102), FindHost.longPress(list, "b.db"));
		FindHost.choose(102);
		AppHost.settle(FindHost.pass);
		assertEquals(Arrays.asList(tmp.getRoot() + "/d1/databases/b.db"), FindHost.stored(true));
	}

	/** An app whose icon is no bitmap (adaptive or vector) still gets its bookmark and recent entry. */
	@Test
	public void appWithAdaptiveIconBookmarksAndRecords() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Gives this app an adaptive icon, a drawable with no bitmap behind it.
		shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(app.getPackageName(),
				new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)));
		ListView list = open("~/d1", "d1/databases/a.db").get().getListView();
		FindHost.longPress(list, "a.db");
		FindHost.choose(102);
		FindHost.tap(list, "a.db");
		AppHost.settle(FindHost.pass);
		List<String> a = Arrays.asList(tmp.getRoot() + "/d1/databases/a.db");
		assertEquals(a, FindHost.stored(true));
		assertEquals(a, FindHost.stored(false));
	}

	@Test
	public void backCancelsScan() throws Exception {
		ActivityController<DatabaseList> c = open("~/d1", "d1/databases/a.db", "d1/files/b.db");
		// Holding the shell's lock makes the Search thread block on its first command, so Back
		// lands while the scan is still running.
		ReentrantLock shell = FindHost.shellLock();
		shell.lock();
		try {
			c.get().findViewById(R.id.buttonSearch).performClick();
			// Waits until the scan thread is queued on the lock, to be sure it has started.
			while (!shell.hasQueuedThreads())
				Thread.sleep(5);
			ShadowDialog.getLatestDialog().onBackPressed();
		} finally {
			// Released in finally so the worker can end and settle can return even if the wait
			// throws.
			shell.unlock();
		}
		AppHost.settle(FindHost.pass);
		// Only the first scan's a.db remains; Search's files/b.db was not added.
		assertEquals(Arrays.asList("a.db"), FindHost.rows(c.get().getListView()));
		// Only the "stopped" toast: the "finished" one is not shown.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void noDatabaseShowsNoDbView() throws Exception {
		DatabaseList a = open("~/d1", "d1/databases/notes.txt", "d1/files/x.db").get();
		// notes.txt is not listed and files/ lies outside the first scan, so nothing is found.
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_db_found).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.searching1).getVisibility());
	}

	/** Companion and extension rules, nested databases folders, files at the top, a missing folder. */
	@Test
	public void firstScanRules() throws Exception {
		// d1/none does not exist and must not stop the scan of d1.
		ListView list = open("~/d1;~/none", "d1/databases/j1", "d1/databases/j1-journal", "d1/databases/s1",
				"d1/databases/s1-shm", "d1/databases/w.db-wal", "d1/databases/plain", "d1/databases/plain.txt", "d1/databases/x.DB",
				"d1/databases/t.s3db", "d1/databases/U.sqlite3", "d1/databases/old.db/in.txt",
				"d1/databases/databases/deep.db", "d1/top.db", "d1/files/databases/f.db").get().getListView();
		// Kept: j1 and s1 for their -journal and -shm companions, .s3db and .sqlite3 names, a
		// databases folder nested in databases, and top.db directly in the data folder. Left out:
		// w.db-wal, plain, plain.txt, x.DB, the folder old.db and files/databases/f.db. U.sqlite3
		// sorts after top.db, so the order ignores case.
		assertEquals(Arrays.asList("deep.db", "j1", "s1", "t.s3db", "top.db", "U.sqlite3"), FindHost.rows(list));
	}
}
