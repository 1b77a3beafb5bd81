/*
 * Hosts the main tabbed screen, where a TabHost and a ViewPager are joined by TabsAdapter into
 * four pages (apps, files, bookmarks, recent). It also keeps static state that other screens read:
 * the theme, the shell and the ls/chmod command strings. onCreate applies the theme before
 * inflating, starts the shell, builds the tabs, restores the selected tab, and moves an older grid
 * text size setting into "grid_scale_factor". The shell helpers need the static shell to be set
 * first by startShell or ensureShell. detectBusybox fills busyboxInstalled, which detectLsCommands
 * falls back on. The bookmark and recent helpers open a BookmarkStore for each call and close it
 * in finally.
 */
package com.selvilor.sqleditor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.util.zip.CRC32;

public class SQLiteEditor extends FragmentActivity {
	/**
	 * Static fragment references; onKeyDown only calls filesFragment when it is non-null.
	 */
	public static AppListFragment appsFragment;
	public static BrowserFragment filesFragment;
	public static BookmarksFragment bookmarksFragment;
	public static RecentFragment recentFragment;
	private static Thread initThread = null;
	/**
	 * Starts true; in this class it is only ever cleared, by the checksum comparisons in the
	 * lifecycle methods.
	 */
	static boolean licenseValid = true;

	/**
	 * Set to true only after a row is actually inserted by addBookmark or recordRecent.
	 */
	public static boolean bookmarksChanged, recentChanged;
	/**
	 * Stays null until startShell runs; ensureShell creates it on demand.
	 */
	public static Shell shell = null;
	/**
	 * useSystemShell is set only when detectLsCommands picks the busybox listing; useToybox only
	 * when it picks toybox.
	 */
	public static boolean useSystemShell = false, useToybox = false;
	public static String lsCommand = null;
	public static String lsContextCommand = null;
	public static String pathPrefix = null, chmodCommand = null;
	private static boolean initialized = false;

	final static String tempDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.selvilor.sqleditor/cache/temp";

	public static boolean busyboxInstalled = false;
	/**
	 * Static, so the toybox PATH scan in detectLsCommands runs at most once per process.
	 */
	public static boolean toolsChecked = false;
	public static boolean toyboxInstalled = false;
	private static Context appContext = null;
	/**
	 * Remembered so that onActivityResult can tell whether the saved theme preference has changed.
	 */
	private static ThemeStyle currentTheme = ThemeStyle.light;
	static boolean startupRunning = false;
	private static boolean cacheFlag = false;
	private static FileWriter logWriter = null;
	private static String appVersion = "";

	DirectoryState browserState;
	TabHost tabHost;
	ViewPager pager;
	TabsAdapter tabsAdapter;
	/**
	 * Holds the index read from preferences and is reset to -1 once that tab has been selected.
	 */
	private int pendingInitialTab = -1;
	/**
	 * Kept so onConfigurationChanged can write a freshly looked-up label onto the bookmarks tab.
	 */
	private String tabLabel;

	public static void openAbout(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Adds items with ids 3, 1 and 5, matching the switch in onMenuItemSelected. Icons and action
	 * bar placement are set only when the api_level resource is at least 11. The light icons are
	 * used only for the exact light theme, not for light_dark_bar.
	 */
	public static void addMenuItems(Context context, Menu menu) {
		int api = context.getResources().getInteger(R.integer.api_level);
		boolean light = currentTheme == ThemeStyle.light;
		MenuItem menuItem;
		
		LocaleUtils.parseLocaleId(context);
		menuItem = menu.add(Menu.NONE, 3, Menu.NONE, new String(Strings.getSettingsTitle()));
		if (api >= 11) {
			menuItem.setIcon(light ? R.drawable.action_settings_light : R.drawable.action_settings);
			MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		}
		LocaleUtils.parseLocaleId(context);
		menuItem = menu.add(Menu.NONE, 1, Menu.NONE, new String(Strings.getEmailUsLabel()));
		if (api >= 11) {
			menuItem.setIcon(light ? R.drawable.content_email_light : R.drawable.content_email);
			MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		}
		LocaleUtils.parseLocaleId(context);
		menuItem = menu.add(Menu.NONE, 5, Menu.NONE, new String(new byte[] { 65, 98, 111, 117, 116 }));
		if (api >= 11) {
			menuItem.setIcon(light ? R.drawable.action_about_light : R.drawable.action_about);
			MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		}
	}
	
	/**
	 * The icon is looked up only when packageName is non-null. A NameNotFoundException skips both
	 * the insert and the toast, but the store is still closed in finally.
	 */
	public static void addBookmark(Context context, FileEntry entry, String packageName, String appName) {
		BookmarkStore bookmarks = new BookmarkStore(context);
		bookmarks.open();

		try {
			BitmapDrawable thumbnail = null;
			if (packageName != null) {
				PackageManager pm = context.getPackageManager();
				PackageInfo info = pm.getPackageInfo(packageName, 0);
				// Only a bitmap icon is stored; an adaptive or vector one leaves the default icon.
				Drawable icon = info.applicationInfo.loadIcon(pm);
				// Only a bitmap icon is stored; an adaptive or vector one leaves the default icon.
				thumbnail = icon instanceof BitmapDrawable ? (BitmapDrawable) icon : null;
			}
			bookmarks.insertBookmark(entry.getDirectory(), entry.getName(), appName, thumbnail);
			bookmarksChanged = true;
			LocaleUtils.parseLocaleId(context);
			Toast.makeText(context, new String(Strings.getBookmarkAddedMessage()), Toast.LENGTH_SHORT).show();
		}
		catch (NameNotFoundException ex) {
		}
		finally {
			try {
				if (bookmarks.isOpen())
					bookmarks.close();
			}
			catch (Exception ec) {
			}
		}
	}

	/**
	 * Below Ice Cream Sandwich nothing is set, and an unmatched theme leaves the current one in
	 * place. Callers run this before setContentView, because a theme only affects views inflated
	 * after it is set.
	 */
	public static void applyTheme(Context context, ThemeStyle theme) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (theme == ThemeStyle.dark)
				context.setTheme(android.R.style.Theme_Holo);
			else if (theme == ThemeStyle.light)
				context.setTheme(android.R.style.Theme_Holo_Light);
			else if (theme == ThemeStyle.light_dark_bar)
				context.setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
			else if (theme == ThemeStyle.wallpaper)
				context.setTheme(android.R.style.Theme_Holo_Wallpaper);
		}
	}
	
	/**
	 * Runs echo $PATH in the shell, splits the first stdout line on colons and appends "toybox" to
	 * each entry, adding a slash when needed, so "/system/bin" becomes "/system/bin/toybox". It
	 * returns true at the first file that exists and false when there is no output.
	 */
	private static boolean hasToybox(Shell shell) {
		CommandResult r = shell.execute("echo $PATH");
		if (r.stdoutLines.size() > 0) {
			// This gives us a colon separated list of paths
			String[] paths = r.stdoutLines.get(0).split(":");
			for (int i = 0; i < paths.length; i++) {
				String tpath = paths[i].trim();
				if (!tpath.endsWith("/"))
					tpath += "/toybox";
				else
					tpath += "toybox";
				File tb = new File(tpath);
				if (tb.exists()) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean isLightTheme(ThemeStyle theme) {
		return theme == ThemeStyle.light || theme == ThemeStyle.light_dark_bar;
	}
	
	/**
	 * Before Ice Cream Sandwich this is always dark. Otherwise it reads the "theme" preference,
	 * which defaults to "light". valueOf throws IllegalArgumentException if the stored string is
	 * not a ThemeStyle constant.
	 */
	static ThemeStyle loadTheme(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return ThemeStyle.dark;
		}
		SharedPreferences settings = context.getSharedPreferences("com.selvilor.sqleditor_preferences", MODE_PRIVATE);
		return ThemeStyle.valueOf(settings.getString("theme", "light"));
	}
	
	/**
	 * Finds a history row by file name and directory. If one exists, its id from column 0 is
	 * touched; otherwise a new row is inserted with the app icon, and only then is recentChanged
	 * set. Every exception is swallowed, and the cursor and store are both closed in finally.
	 */
	public static void recordRecent(Context context, FileEntry entry, String packageName, String appName) {
		BookmarkStore history = new BookmarkStore(context);
		Cursor cursor = null;
		history.open();

		try  {
			cursor = history.findHistory(entry.getName(), entry.getDirectory());
			// For an empty cursor, moveToFirst leaves it after the last row, so isAfterLast sends
			// control to the insert branch.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				long id = cursor.getLong(0);
		        history.touchHistory(id);
			}
			else
			{
				PackageManager pm = context.getPackageManager();
				PackageInfo info = pm.getPackageInfo(packageName, 0);
				Drawable icon = info.applicationInfo.loadIcon(pm);
				BitmapDrawable thumbnail = icon instanceof BitmapDrawable ? (BitmapDrawable) icon : null;
		        history.insertHistory(entry.getDirectory(), entry.getName(), appName, thumbnail);
		        recentChanged = true;
			}
		}
		catch (NameNotFoundException ex) {
		}
		catch (Exception ex) {
		}
		finally  {
			try {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
			catch (Exception ex) {
			}
			try {
				if (history.isOpen())
					history.close();
			}
			catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Has no SDK check. light_dark_bar shares the plain light dialog theme, and wallpaper or any
	 * other value leaves the theme unchanged.
	 */
	public static void applyDialogTheme(Context context, ThemeStyle theme) {
		if (theme == ThemeStyle.dark)
			context.setTheme(android.R.style.Theme_Holo_Dialog);
		else if (theme == ThemeStyle.light)
			context.setTheme(android.R.style.Theme_Holo_Light_Dialog);
		else if (theme == ThemeStyle.light_dark_bar)
			context.setTheme(android.R.style.Theme_Holo_Light_Dialog);
	}
	
	/**
	 * Computes a CRC32 over the string's bytes in the platform default charset; the result is an
	 * unsigned value from 0 to 2^32-1 held in a long.
	 */
	private static long crc32Of(String stg) {
		CRC32 crc32 = new CRC32();
		crc32.update(stg.getBytes());
		crc32.getValue();
		return crc32.getValue();
	}

	public static void ensureShell() {
		if (shell == null) {
			startShell();
		}
	}
	
	/**
	 * Needs a non-null shell. It resets the flag, scans each PATH entry the same way as hasToybox,
	 * then checks /system/xbin, /system/bin and /sbin in that order, stopping at the first busybox
	 * found.
	 */
	public static void detectBusybox() {
		busyboxInstalled = false;
		CommandResult r = shell.execute("echo $PATH");
		if (r.stdoutLines.size() > 0) {
			// This gives us a colon separated list of paths
			String[] paths = r.stdoutLines.get(0).split(":");
			for (int i = 0; i < paths.length; i++) {
				String tpath = paths[i].trim();
				if (!tpath.endsWith("/"))
					tpath += "/busybox";
				else
					tpath += "busybox";
				File bb = new File(tpath);
				if (bb.exists()) {
					busyboxInstalled = true;
					break;
				}
			}
		}
		
		if (busyboxInstalled)
			return;
		
		// Check the system xbin and bin folders
		File bb = new File("/system/xbin/busybox");
		if (bb.exists()) {
			busyboxInstalled = true;
			return;
		}
		bb = new File("/system/bin/busybox");
		if (bb.exists()) {
			busyboxInstalled = true;
			return;
		}
		bb = new File("/sbin/busybox");
		if (bb.exists()) {
			busyboxInstalled = true;
			return;
		}
	}

	/**
	 * Does nothing until onCreate has set appContext. If the version lookup fails, the previous
	 * appVersion is kept; it starts empty, which gives the subject "SQLite Editor v".
	 */
	public static void sendFeedbackEmail() {
		if (appContext != null) {
			PackageInfo pInfo;
			try {
				pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
				appVersion = pInfo.versionName;
			}
			catch (NameNotFoundException e) {
			}
			String subject = "SQLite Editor v" + appVersion;

			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("plain/text");
			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			LocaleUtils.parseLocaleId(appContext);
			appContext.startActivity(Intent.createChooser(i, new String(new byte[] { 83, 101, 110, 100, 32, 101, 109, 97, 105, 108, 32, 119, 105, 116, 104 })));
		}
	}

	/**
	 * Probes toolbox by listing a path that does not exist. Toolbox counts as unusable only when
	 * the last non-empty stderr line starts with "not permited!" or the single stdout line ends
	 * with "no such tool"; any other result, including no output, counts as usable. The fallback
	 * order is toolbox, then toybox, then busybox, then plain ls.
	 */
	public static void detectLsCommands() {
		boolean useToolbox = false;
		Shell shellToUse = shell;

		// Quick check to see if 'toolbox' works
		CommandResult r = shellToUse.execute("toolbox " + "ls /no_file_here");
		String errMsg = "";
		if (r.stderrLines.size() > 0) {
			// Keeps only the last non-empty stderr line.
			for (String stg : r.stderrLines) {
				if (stg.length() > 0)
					errMsg = stg;
			}
		}
		if (errMsg.startsWith("not permited!") || (r.stdoutLines.size() == 1 && r.stdoutLines.get(0).endsWith("no such tool"))) {
			// 'toolbox' is not usable
		}
		else
		{
			// 'toolbox' is available
			useToolbox = true;
		}
		if (useToolbox) {
			lsCommand = "toolbox ls -a -l ";
			lsContextCommand = "toolbox ls -Zd ";
		}
		else {
			// No access to 'toolbox' => check for toybox
			if (!toolsChecked) {
				toyboxInstalled = hasToybox(shellToUse);
				toolsChecked = true;
			}
			if (toyboxInstalled) {
				useToybox = true;
				lsCommand = "toybox ls -A -l ";
				lsContextCommand = "toybox ls -Zd ";
			}
			else if (busyboxInstalled) {
				lsCommand = "busybox ls -A -l -e ";
				useSystemShell = true;
			}
			else
				lsCommand = "ls -a -l ";
		}
		// These two are set the same way whichever listing tool was chosen.
		pathPrefix = "";
		chmodCommand = "chmod ";
	}

	public static boolean isCurrentThemeLight() {
		return isLightTheme(currentTheme);
	}

	/**
	 * Creates a new Shell on every call, replacing any earlier one. StartupThread is started only
	 * when the shell is neither root nor busy.
	 */
	private static void startShell() {
		shell = new Shell();
		if (!shell.isRootShell() && !shell.busy) {
			initThread = new StartupThread();
			initThread.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		long cs;
		cs = crc32Of(getPackageName());
		// A mismatch with the fixed constant clears licenseValid; a match leaves it unchanged.
		if (cs != 1800299679) {
			licenseValid = false;
		}

		ThemeStyle theme = loadTheme(this);
		if (theme != currentTheme) {
			applyTheme(this, theme);
			currentTheme = theme;
			(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
					? new RecreatingScaleFactory()
					: new NoOpScaleFactory()).recreateActivity(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// So we can programmatically reset the tab label to the correct language
		TabWidget tabWidget = tabHost.getTabWidget();
		ViewGroup parentView = (ViewGroup) tabWidget.getChildTabViewAt(2);
		for (int i = 0; i < parentView.getChildCount(); i++) {
			String str = parentView.getChildAt(i).getClass().getSimpleName();
			if (str.equals("TextView")) {
				TextView view = (TextView) parentView.getChildAt(i);
				LocaleUtils.parseLocaleId(appContext);
				tabLabel = new String(Strings.getBookmarksLabel());
				view.setText(tabLabel);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		currentTheme = loadTheme(this);
		applyTheme(this, currentTheme);
		setContentView(R.layout.fragment_tabs_pager);
		// The shell is started before the tabs are created, so it is available when the pages are
		// built.
		startShell();
		
		long cs;
		cs = crc32Of(getTitle().toString());
		// Checks the activity title against a fixed checksum, in the same way the package name is
		// checked.
		if (cs != 1831665529) {
			licenseValid = false;
		}
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		pager = (ViewPager) findViewById(R.id.pager);
		tabsAdapter = new TabsAdapter(this, tabHost, pager);
		
		LocaleUtils.parseLocaleId(this);
		tabsAdapter.addTab(tabHost.newTabSpec("apps").setIndicator(new String(new byte[] { 65, 112, 112, 115 })), AppListFragment.class);
		LocaleUtils.parseLocaleId(this);
		tabsAdapter.addTab(tabHost.newTabSpec("files").setIndicator(new String(new byte[] { 70, 105, 108, 101, 115 })), BrowserFragment.class);
		LocaleUtils.parseLocaleId(this);
		tabLabel = new String(Strings.getBookmarksLabel());
		tabsAdapter.addTab(tabHost.newTabSpec("bookmarks").setIndicator(tabLabel), BookmarksFragment.class);
		LocaleUtils.parseLocaleId(this);
		tabsAdapter.addTab(tabHost.newTabSpec("recent").setIndicator(new String(new byte[] { 82, 101, 99, 101, 110, 116 })), RecentFragment.class);

		// Saved state restores the tab by its tag. On a fresh start the tab comes from the
		// "initial_tab" index that onStop writes, defaulting to 0.
		if (savedInstanceState != null)
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		else {
			SharedPreferences preferences = getSharedPreferences("com.selvilor.sqleditor_preferences", MODE_PRIVATE);
			this.pendingInitialTab  = preferences.getInt("initial_tab", 0);
			if (this.pendingInitialTab >= 0) {
				tabHost.setCurrentTab(this.pendingInitialTab);
				this.pendingInitialTab = -1;
			}
		}

		SharedPreferences settings = getSharedPreferences("com.selvilor.sqleditor_preferences", MODE_PRIVATE);

		// Runs only while "grid_scale_factor" is absent. A stored small size maps to "1.0", medium
		// to "1.2" and any other stored value to "1.4"; with no stored size the value is "1.0".
		if (!settings.contains("grid_scale_factor")) {
			// See if the grid text size was previously set in Settings
			String val;
			if (!settings.contains("grid_text_size")) {
				val = "1.0";
			}
			else {
				val = settings.getString("grid_text_size", "1");
				if (val.equals(getString(R.string.grid_size_small))) {
					val = "1.0";
				}
				else if (val.equals(getString(R.string.grid_size_medium)))
					val = "1.2";
				else
					val = "1.4";
			}
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("grid_scale_factor", val);
			// commit writes the change synchronously, so the value is on disk before onCreate goes
			// on.
			editor.commit();
		}
		
		cs = crc32Of(getPackageName());
		if (cs != 1800299679) {
			licenseValid = false;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		addMenuItems(this, menu);
		long cs;
		cs = crc32Of(getPackageName());
		if (cs != 1800299679) {
			licenseValid = false;
		}
		return true;
	}

	/**
	 * On the files tab (index 1), back first asks filesFragment.goBack. If that returns false, the
	 * default handling runs, which can finish the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (tabHost.getCurrentTab() == 1 && filesFragment != null) {
				keyHandled = filesFragment.goBack();
				if (!keyHandled)
					keyHandled = super.onKeyDown(keyCode, event);
			}
			else
			{
				keyHandled = super.onKeyDown(keyCode, event);
			}
		}
		else
			keyHandled = super.onKeyDown(keyCode, event);
		return keyHandled;
	}

	/**
	 * Each selection is also passed on to super, whether or not one of the three ids matched.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 3:
			startActivityForResult(new Intent(this, Preferences.class), 20);
			break;
		case 5:
			openAbout(this);
			break;
		case 1:
			sendFeedbackEmail();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The tag saved here is read back by setCurrentTabByTag in onCreate.
		outState.putString("tab", tabHost.getCurrentTabTag());
	}
	
	@Override
	protected void onStop() {
		// Save the current tab as initial tab
		try {
			// Errors while saving are ignored so that super.onStop always runs.
			SharedPreferences preferences = getSharedPreferences("com.selvilor.sqleditor_preferences", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("initial_tab", tabHost.getCurrentTab());
			editor.commit();
		}
		catch (Exception e) {
		}
		super.onStop();
	}
	
}
