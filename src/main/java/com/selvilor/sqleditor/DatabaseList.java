/*
 * Lists an app's SQLite database files by driving a shell with cd, pwd and ls and walking
 * directories recursively. A file counts as a database when FileEntry flags it or when a
 * "-journal", "-wal" or "-shm" companion sits beside it. On first creation a DatabaseScanThread is
 * started; on re-creation the saved list is reused. A deeper search runs on SearchThread behind a
 * progress dialog, and UI updates reach the main thread as runnables posted to the handler. The
 * volatile stopped flag, set by the lifecycle callbacks and openItem, ends the recursion at its
 * next check.
 */
package com.selvilor.sqleditor;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.zip.CRC32;

public class DatabaseList extends ListActivity {

  /**
   * Static and overwritten by each onCreate; the adapter, bookmarks and the progress dialog all
   * use it as their context.
   */
  static Context appContext = null;
  private String label;

  /**
   * These context-menu ids are matched in onContextItemSelected.
   */
  protected final int openItemId = 101;
  protected final int bookmarkItemId = 102;
  ThemeStyle theme;
  /**
   * Holds FileEntry objects; list positions index into it, and it is stored in and restored from
   * the saved instance state.
   */
  ArrayList files = new ArrayList();
  Handler handler = new Handler();
  /**
   * When false, the listing loop in findDatabases reads no lines, so no files are found. onCreate
   * and openItem clear it when the package-name checksum differs from the constant.
   */
  boolean checkPassed = true;
  private String packageName;
  /**
   * Volatile because search threads read it while lifecycle callbacks on the main thread write it.
   */
  volatile boolean stopped = false;
  Button searchButton;
  Button browseButton;
  final Runnable refreshRunnable = new ListUpdateRunnable(this);
  final Runnable finishSearchRunnable = new SetAdapterRunnable(this);
  final Runnable hideProgressRunnable = new HideProgressRunnable(this);
  final Runnable searchDoneToast = new ToastRunnable(this);
  final int timeoutMillis = 7000;
  final Runnable dismissRunnable = new ToastMessageRunnable(this);
  final Runnable statusRunnable = new ProgressMessageRunnable(this);
  ProgressDialog progressDialog = null;
  SearchThread searchThread = null;
  /**
   * True from startSearch until searchFinished; while it is set, findDatabases reports each
   * directory it enters.
   */
  boolean searching = false;
  /**
   * Written by the searching thread just before statusRunnable is posted, so the progress message
   * can show it.
   */
  String currentPath = "";

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    ThemeStyle newTheme = SQLiteEditor.loadTheme(this);
    // The themes are compared by reference, so any newly loaded different instance triggers a
    // reapply, for example after Preferences returns with request 20.
    if (newTheme != theme) {
      SQLiteEditor.applyTheme(this, newTheme);
      theme = newTheme;

      (Build.VERSION.SDK_INT >= 11 ? new RecreatingScaleFactory() : new NoOpScaleFactory()).recreateActivity(this);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo info;
    try {
      // For a menu that does not come from an adapter view, false is returned so other handlers
      // can take the item.
      info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    } catch (ClassCastException e) {
      return false;
    }

    switch (item.getItemId()) {

      case openItemId:
        openItem(info.position);
        break;

      case bookmarkItemId:
        SQLiteEditor.addBookmark(appContext,
            (FileEntry) files.get(info.position), packageName, label);
        break;
    }

    // Returns true even for ids not matched above.
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    theme = SQLiteEditor.loadTheme(this);
    SQLiteEditor.applyTheme(this, theme);

    setContentView(R.layout.database_list);
    registerForContextMenu(getListView());
    appContext = this;
    packageName = getIntent().getStringExtra("package");
    label = getIntent().getStringExtra("label");
    setTitle(label);
    // While the list is empty, the searching layout is shown in its place.
    getListView().setEmptyView(findViewById(R.id.searching1));
    setListAdapter(new DatabaseListAdapter(this, appContext, files));
    setProgressBarIndeterminateVisibility(false);
    stopped = false;
    // Only a fresh start scans. A restore makes sure the shell exists, takes the serialized list
    // and posts a refresh instead of scanning again.
    if (savedInstanceState == null) {
      if (checksum(getPackageName()) != 1800299679L) {
        checkPassed = false;
      }
      new DatabaseScanThread(this).start();
    } else {
      SQLiteEditor.ensureShell();
      files = (ArrayList) savedInstanceState.getSerializable("files");
      handler.post(refreshRunnable);
    }
    searchButton = (Button) findViewById(R.id.buttonSearch);
    // Both buttons start hidden.
    searchButton.setVisibility(View.GONE);
    searchButton.setOnClickListener(new ScanClickListener(this));
    LocaleUtils.parseLocaleId(this);
    searchButton.setText(new String(new byte[] { 83, 99, 97, 110 }));
    browseButton = (Button) findViewById(R.id.buttonBrowse);
    browseButton.setVisibility(View.GONE);
    browseButton.setOnClickListener(new RescanClickListener(this));
    LocaleUtils.parseLocaleId(this);
    browseButton.setText(new String(new byte[] { 66, 114, 111, 119, 115, 101 }));
    TextView text = (TextView) findViewById(R.id.searching_for_db);
    LocaleUtils.parseLocaleId(this);
    text.setText(new String(new byte[] { 76, 111, 111, 107, 105, 110, 103, 32, 102, 111, 114, 32, 100, 97, 116, 97, 98, 97, 115, 101, 32, 102, 105, 108, 101, 115, 46, 46, 46 }));
    text = (TextView) findViewById(R.id.load_status);
    LocaleUtils.parseLocaleId(this);
    text.setText(new String(Strings.getPleaseWaitMessage()));
    text = (TextView) findViewById(R.id.no_db_found_text);
    LocaleUtils.parseLocaleId(this);
    text.setText(new String(new byte[] { 78, 111, 32, 100, 97, 116, 97, 98, 97, 115, 101, 32, 102, 105, 108, 101, 115, 32, 119, 101, 114, 101, 32, 102, 111, 117, 110, 100, 46 }));
    text = (TextView) findViewById(R.id.think_db_exist_msg);
    LocaleUtils.parseLocaleId(this);
    text.setText(new String(new byte[] { 73, 102, 32, 121, 111, 117, 32, 116, 104, 105, 110, 107, 32, 116, 104, 105, 115, 32, 97, 112, 112, 32, 104, 97, 115, 32, 97, 32, 100, 97, 116, 97, 98, 97, 115, 101, 44, 32, 116, 97, 112, 32, 83, 99, 97, 110, 32, 116, 111, 32, 115, 101, 97, 114, 99, 104, 32, 100, 101, 101, 112, 101, 114, 32, 111, 114, 32, 66, 114, 111, 119, 115, 101, 32, 116, 111, 32, 108, 111, 111, 107, 32, 116, 104, 114, 111, 117, 103, 104, 32, 105, 116, 115, 32, 102, 111, 108, 100, 101, 114, 115, 46 }));
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    LocaleUtils.parseLocaleId(this);
    menu.add(0, openItemId, 0, new String(Strings.getOpenLabel()));
    LocaleUtils.parseLocaleId(this);
    menu.add(0, bookmarkItemId, 0, new String(Strings.getAddBookmarkLabel()));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    SQLiteEditor.addMenuItems(this, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    stopped = true;
    super.onDestroy();
  }

  @Override
  protected final void onListItemClick(ListView l, View v, int position, long id) {
    FileEntry file = (FileEntry) files.get(position);
    // Only a direct tap records a recent entry; the context-menu Open calls openItem without
    // recording one.
    SQLiteEditor.recordRecent(this, file, packageName, label);
    openItem(position);
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item) {
    switch (item.getItemId()) {
      // Ids 3, 1 and 5 are the items that SQLiteEditor.addMenuItems adds. The preferences result
      // returns through onActivityResult, where the theme is checked again.
      case 3:
        startActivityForResult(new Intent(this, Preferences.class), 20);
        break;
      case 1:
        SQLiteEditor.sendFeedbackEmail();
        break;
      case 5:
        SQLiteEditor.openAbout(this);
        break;
    }

    return super.onMenuItemSelected(featureId, item);
  }

  private void openItem(int position) {
    // Any running scan is halted before the file's own intent is launched.
    stopped = true;
    FileEntry file = (FileEntry) files.get(position);
    if (checksum(getPackageName()) != 1800299679L) {
      checkPassed = false;
    }
    Intent intent = file.createIntent(this);
    startActivityForResult(intent, 0);
  }

  @Override
  protected void onPause() {
    stopped = true;
    super.onPause();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("files", files);
  }

  @Override
  protected void onStop() {
    stopped = true;
    super.onStop();
  }

  // Shows a cancelable progress dialog and starts searching the paths passed in the intent.
  static void startSearch(DatabaseList activity) {
    final String path = activity.getIntent().getStringExtra("path");
    activity.getListView().setKeepScreenOn(true);
    LocaleUtils.parseLocaleId(activity);
    final String title = new String(Strings.getPleaseWaitMessage());
    LocaleUtils.parseLocaleId(activity);
    final String message = new String(Strings.progressMessage());
    LocaleUtils.parseLocaleId(activity);
    final String note = new String(Strings.progressNote());
    // The dialog text is assembled as message + "...\n\n" + note + ".".
    activity.progressDialog = ProgressDialog.show(appContext, title, message + "...\n\n" + note + ".", true);
    activity.progressDialog.setCancelable(true);
    // The back key cancels through CancelListener, but a touch outside the dialog does not.
    activity.progressDialog.setCanceledOnTouchOutside(false);
    activity.progressDialog.setOnCancelListener(new CancelListener(activity));
    activity.stopped = false;
    activity.searching = true;
    // The thread receives the unsplit, ";"-separated path extra.
    activity.searchThread = new SearchThread(activity, path);
    activity.searchThread.start();
  }

  final void searchFinished() {
    searching = false;
  }

  /**
   * Data mode (true) descends into every directory except "cache".
   */
  static void searchData(DatabaseList activity, ArrayList outputList, String path, long finishBy) {
    activity.findDatabases(outputList, path, true, finishBy);
  }

  // Opens the file browser at the first of the paths passed in the intent.
  static void browse(DatabaseList activity) {
    // Only the text before the first ";" is used.
    final String path = activity.getIntent().getStringExtra("path").split(";")[0];
    final Intent intent = new Intent(activity, Browser.class);
    intent.putExtra("path", path);
    activity.startActivityForResult(intent, 0);
  }

  /**
   * Recursively adds database FileEntry objects under path to outputList. It returns at once when
   * stopped is set or the finishBy time has passed, and each recursive call shares the same
   * deadline.
   */
  final void findDatabases(ArrayList outputList, String path, boolean isSearchingData, long finishBy) {
    if (stopped || (System.currentTimeMillis() >= finishBy)) {
      return;
    } else {
      if (searching) {
        currentPath = path;
        handler.post(statusRunnable);
      }
      // If cd into path fails, the shell stays at "/", and both pwd calls print the same single
      // line. For example, with an unreadable "/data/data/x" both print "/", so nothing is listed.
      // The path "/" itself is exempt because equality is expected there.
      SQLiteEditor.shell.tryCommand("cd \"/\"");
      final ArrayList output0 = SQLiteEditor.shell.execute("pwd").stdoutLines;
      // Backslashes are doubled first and quotes escaped second, so the path survives inside
      // double quotes.
      SQLiteEditor.shell.tryCommand("cd \"" + path.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
      final ArrayList output1 = SQLiteEditor.shell.execute("pwd").stdoutLines;
      if (!path.equals("/")) {
        if (output0.size() == 1 && output1.size() == 1) {
          final String result0 = (String) output0.get(0);
          final String result1 = (String) output1.get(0);
          if (result0.equals(result1)) {
            return;
          }
        }
      }

      final ArrayList output = SQLiteEditor.shell.execute(SQLiteEditor.lsCommand).stdoutLines;
      final ArrayList files = new ArrayList();
      final Hashtable dbJournalMap = new Hashtable();

      for (int i = 0; (checkPassed) && (i < output.size())
          && !stopped && System.currentTimeMillis() < finishBy; i++) {
        final String line = (String) output.get(i);
        if (line.length() > 0) {
          // Only lines starting with '-', 'd' or 'l' (file, directory or link in long-listing
          // format) are parsed.
          if (line.charAt(0) == '-' || line.charAt(0) == 'd' || line.charAt(0) == 'l') {
            final FileEntry file = new FileEntry(line, path, SQLiteEditor.useSystemShell);

            if (file.isLink()) {
              final String linkTarget = file.getLinkTargetName();
              // Links to busybox or toolbox are kept as non-directories without the cd test.
              if (linkTarget.equals("busybox") || linkTarget.equals("toolbox")) {
                // File is a link to busybox so assume it is not a directory.
              } else {
                // File is not a link to busybox - mark it as a directory if the shell output changes for it.
                SQLiteEditor.shell.tryCommand("cd /");
                final ArrayList dirCheck0 = SQLiteEditor.shell.execute("pwd").stdoutLines;
                final String fullPath = file.getFullPath();
                SQLiteEditor.shell.tryCommand("cd \"" + fullPath.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
                final ArrayList dirCheck1 = SQLiteEditor.shell.execute("pwd").stdoutLines;
                // The same cd/pwd test as above: the link counts as a directory only if pwd
                // changed after cd into it.
                final boolean isDir = !((String) dirCheck0.get(0)).equals(dirCheck1.get(0));
                if (isDir) {
                  file.markAsDirectory();
                }
              }
            }

            files.add(file);
            // The suffix is stripped to get the base name: "notes.db-journal" minus 8 characters
            // gives "notes.db", and "-wal" or "-shm" removes 4.
            if (file.getName().endsWith("-journal")) {
              dbJournalMap.put(file.getName().substring(0, file.getName().length() - 8),
                  file.getName());
            } else if (file.getName().endsWith("-wal")
                || file.getName().endsWith("-shm")) {
              dbJournalMap.put(file.getName().substring(0, file.getName().length() - 4),
                  file.getName());
            }
          }
        }
      }

      // A second pass runs after all companions are collected, so the order of ls output does not
      // affect the marking.
      final Iterator iFiles = files.iterator();
      while (iFiles.hasNext()) {
        final FileEntry file = (FileEntry) iFiles.next();
        if (!file.isDirectory()) {
          if (dbJournalMap.containsKey(file.getName())) {
            file.markAsDatabase();
          }
          if (file.isDatabase()) {
            outputList.add(file);
          }
        } else {
          // In non-data mode, only directories named exactly "databases" are entered.
          if ((isSearchingData && !file.getName().equals("cache"))
              || (!isSearchingData && file.getName().equals("databases"))) {
            findDatabases(outputList, file.getFullPath(), isSearchingData,
                finishBy);
          }
        }
      }
    }
  }

  // Returns the CRC32 checksum of the string's bytes.
  static long checksum(final String data) {
    // getBytes uses the platform default charset, so the value depends on it for non-ASCII text.
    final CRC32 crc = new CRC32();
    crc.update(data.getBytes());
    return crc.getValue();
  }

  /**
   * Splits the input on ";" and searches each path with no deadline, entering only "databases"
   * directories. The results from all paths land in one list, in path order.
   */
  final protected ArrayList searchPaths(String input) {
    final String[] paths = input.split(";");
    final ArrayList searchFiles = new ArrayList();
    for (final String path : paths) {
      findDatabases(searchFiles, path, false, Long.MAX_VALUE);
    }
    return searchFiles;
  }
}
