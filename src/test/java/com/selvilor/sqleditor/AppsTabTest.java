/*
 * Checks the Apps tab against packages installed into Robolectric's package manager, each given a
 * real data folder holding one SQLite database. The first test reads the finished progress text,
 * the sorted rows and the intent that a tap starts. The second removes the su path right after
 * create and expects the no-root view with an empty list.
 */
package com.selvilor.sqleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 2: the Apps tab lists the installed apps and opens an app's database list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppsTabTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates the app's data folder under the temporary root, with databases/notes.db holding one
	 * table. It then registers a package whose dataDir points at that folder, and returns the
	 * folder.
	 */
	private File install(String pkg, String label) throws Exception {
		File data = tmp.newFolder(pkg);
		new File(data, "databases").mkdir();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(data, "databases/notes.db"), null);
		db.execSQL("create table notes (body text)");
		db.close();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// nonLocalizedLabel is what loadLabel returns, so it sets the row text and the sort key.
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.dataDir = data.getPath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		return data;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void appsLoadSortedByLabelAndTapOpensTheirDatabaseList() throws Exception {
		install("org.test.zulu", "zulu");
		File beta = install("org.test.beta", "beta");
		install("org.test.alpha", "Alpha");

		SQLiteEditor main = AppHost.startMain().get();
		PackageManager pm = main.getPackageManager();
		// The test app itself is installed too, so its own label appears among the rows.
		String self = main.getApplicationInfo().loadLabel(pm).toString();
		View root = SQLiteEditor.appsFragment.getView();
		ListView list = SQLiteEditor.appsFragment.getListView();

		// The progress counted every installed package, then gave way to the list.
		String progress = text(root, R.id.load_status);
		assertFalse(progress.equals(new String(Strings.getPleaseWaitMessage())));
		// The progress text must contain the count that getInstalledPackages(0) reports.
		assertTrue(progress, progress.contains(String.valueOf(pm.getInstalledPackages(0).size())));
		assertEquals(View.GONE, root.findViewById(R.id.LoadingApps).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.select_app_text).getVisibility());
		// The test app's label takes its sorted place among the rows instead of being appended.
		// Row 1 is beta, which is why the package check below reads index 1.
		assertEquals(Arrays.asList("Alpha", "beta", self, "zulu"), MainTabs.rows(list, R.id.text));
		assertEquals("org.test.beta", MainTabs.rows(list, R.id.package_name).get(1));

		// The tap starts DatabaseList with the app's data folder as path, plus its label and
		// package name.
		MainTabs.tap(list, R.id.text, "beta");
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(DatabaseList.class.getName(), started.getComponent().getClassName());
		assertEquals(beta.getPath(), started.getStringExtra("path"));
		assertEquals("beta", started.getStringExtra("label"));
		assertEquals("org.test.beta", started.getStringExtra("package"));
	}

	@Test
	public void withoutSuTheNoRootViewShows() {
		String[] su = new String[1];
		// Runs after create and before start, so the su path is already gone when the tab first
		// checks for root.
		AppHost.startMain(() -> {
			// Saved first so the finally block can put it back for later tests that use the static
			// shell.
			su[0] = SQLiteEditor.shell.suPath;
			SQLiteEditor.shell.suPath = null;
		});
		try {
			View root = SQLiteEditor.appsFragment.getView();
			assertEquals(View.VISIBLE, root.findViewById(R.id.no_root_access).getVisibility());
			assertFalse(text(root, R.id.no_root_access_txt).isEmpty());
			assertEquals(View.GONE, root.findViewById(R.id.LoadingApps).getVisibility());
			// Without root, no apps are loaded at all.
			assertEquals(0, SQLiteEditor.appsFragment.getListView().getCount());
		} finally {
			SQLiteEditor.shell.suPath = su[0];
		}
	}
}
