/*
 * Shows a folder listing read through a shell, lets the user move between folders and open files,
 * and marks a file as a database when a "-journal", "-wal" or "-shm" file with its name sits
 * beside it. navigateTo saves the current location on the history stack, then startLoading hides
 * the list and starts a ListLoaderThread with the path and the checkbox filter, while
 * listDirectory builds the sorted entry list from ls output. The shared DirectoryState holds the
 * current path, the loaded entries and the history stack. It is handed to the activity in onPause
 * and put in the instance bundle, and onActivityCreated restores it from either one. The listing
 * flag lets goBack stop a running listing loop.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.zip.CRC32;

public class BrowserFragment extends ListFragment {

	/**
	 * Context menu item ids, matched in onContextItemSelected.
	 */
	protected final int	 openMenuId = 101;
	protected final int	 bookmarkMenuId  = 102;
	protected ListView			 listView;
	Handler				 handler = new Handler();
	private TextView	pathView;
	boolean				validPackage = true;
	protected LayoutInflater	 inflater;
	private final int			  defaultFlag	 = 0;
	/**
	 * Current path, shown entries, browse history and root name; replaced wholesale when restored
	 * in onActivityCreated.
	 */
	public DirectoryState	 state		= new DirectoryState();
	final Runnable				listReadyRunnable  = new ListReadyRunnable(this);
	final Runnable				popHistoryRunnable   = new StackPopRunnable(this);
	/**
	 * Checked on every pass of the ls loop in listDirectory; goBack clears it to end a running
	 * listing early.
	 */
	boolean listing;
	View rootView;

	/**
	 * Handles three cases: "..", a folder, or a file. For "..", the parent is everything before
	 * the last slash, so "/data/app" gives "/data" and "/data" gives "" which becomes "/". If the
	 * top of the history is already that parent, its cached entries are reused instead of listing
	 * again.
	 */
	private void openItem(FileEntry file) {
		Cursor bookmark = null;

		if (file.getName().compareTo("..") == 0) {
			try {
				if (this.state.currentPath.length() > 0) {
					int x = this.state.currentPath.lastIndexOf("/");

					if (x >= 0) {
						String up = this.state.currentPath.substring(0, x);

						if (up.length() == 0) {
							up = "/";
						}

						if (this.state.history.size() > 0) {
							if (this.state.history.peek().getPath().equals(up)) {
								restoreLocation(this.state.history.pop());
							}
							else {
								navigateTo(up, true);
							}
						}
						else {
							navigateTo(up, true);
						}
					}
				}
			}
			catch (Exception e) {}
		}
		else if (file.isDirectory()) {
			// Handle directory
			getListView().setVisibility(View.VISIBLE);
			// Saving history lets goBack return here with the old scroll position.
			navigateTo(file.getFullPath(), true);
		}
		else {
			// Handle file

			// Check if already bookmarked
			BookmarkStore store = new BookmarkStore(getActivity());
			// Records the file in the recent history: an existing row is touched and a missing one
			// inserted, and the flag tells the editor to reload its recent list.
			store.open();

			try {
				bookmark = store.findHistory(file.getName(), file.getDirectory());
				bookmark.moveToFirst();

				if (!bookmark.isAfterLast()) {
					store.touchHistory(bookmark.getLong(0));
				}
				else {
					store.insertHistory(file.getDirectory(), file.getName(), null, null);
				}
				SQLiteEditor.recentChanged = true;
			}
			catch (Exception e) {}
			finally {
				// The cursor and store are closed in finally so a failed lookup or insert still
				// releases them.
				if (bookmark != null && bookmark.isClosed() == false) {
					try {
						bookmark.close();
					}
					catch (Exception e) {}
				}
				if (store.isOpen()) {
					try {
						store.close();
					}
					catch (Exception e) {}
				}
			}

			// Request code 0 makes onActivityResult refresh the listing when the opened screen
			// returns RESULT_OK.
			Intent i = file.createIntent(getActivity());

			if (i != null) {
				startActivityForResult(i, 0);
			}
		}
	}

	/**
	 * Shows a saved location from its cached entries and scroll position without running the
	 * shell. If the checkbox no longer matches the filter the entries were listed with, the folder
	 * is listed again so the list fits the current filter.
	 */
	void restoreLocation(BrowseRequest req) {
		state.entries = req.getEntries();
		state.currentPath = req.getPath();
		state.databasesOnly = req.isDatabasesOnly();
		CheckBox chkDatabasesOnly = (CheckBox)getView().findViewById(R.id.chk_databases_only);
		boolean chkChanged = chkDatabasesOnly.isChecked() != req.isDatabasesOnly();
		setPathLabel(state.currentPath);
		setListAdapter(new DetailsListAdapter(this, getActivity(), state.entries));
		selectPosition(req.getPosition());
		getListView().setVisibility(View.VISIBLE);
		getView().findViewById(R.id.reading_folder).setVisibility(View.GONE);
		getListView().setOnCreateContextMenuListener(this);
		if (chkChanged)
			refresh();
	}

	/**
	 * Sets the list adapter but leaves state.entries alone; callers keep the two in step.
	 */
	void showList(ArrayList<FileEntry> entries) {
		setListAdapter(new DetailsListAdapter(this, getActivity(), entries));
		getListView().setVisibility(View.VISIBLE);
	}

	private void selectPosition(int position) {
		getListView().setSelection(position);
	}

	private void setPathLabel(String path) {
		if (pathView != null) {
			// In this class, parseLocaleId is called before every Strings getter.
			LocaleUtils.parseLocaleId(getActivity());
			pathView.setText(new String(Strings.getPathLabel()) + " " + path);
		}
	}

	/**
	 * When saveHistory is set, the location being left is pushed with its first visible row,
	 * entries and checkbox state, unless the current path is empty.
	 */
	private void navigateTo(String path, boolean saveHistory) {
		if (saveHistory) {
			CheckBox chkDatabasesOnly = (CheckBox)getView().findViewById(R.id.chk_databases_only);
			if (this.state.currentPath.length() > 0) {
				this.state.history.push(new BrowseRequest(this.state.currentPath, 
						getListView().getFirstVisiblePosition(),
						this.state.entries,
						chkDatabasesOnly.isChecked()));
			}
		}

		this.state.currentPath = path;

		startLoading(path);
		setPathLabel(this.state.currentPath);

		getListView().setOnCreateContextMenuListener(this);
	}

	/**
	 * The trailing slash is added only to the path given to the loader thread; state.currentPath
	 * keeps its own form.
	 */
	private void startLoading(String path) {
		getListView().setVisibility(View.GONE);
		getView().findViewById(R.id.reading_folder).setVisibility(View.VISIBLE);

		boolean databasesOnly = ((CheckBox)getView().findViewById(R.id.chk_databases_only)).isChecked();

		if (path.length() > 0 && !path.endsWith("/")) {
			path += "/";
		}

		ListLoaderThread thread = new ListLoaderThread(this, path, databasesOnly);

		thread.start();

	}

	// CRC32 of the string's bytes
	static long checksum(String input) {
		CRC32 cs = new CRC32();
		cs.update(input.getBytes());
		return cs.getValue();
	}

	/**
	 * Takes the first visible row before the listing starts and selects it again afterwards.
	 */
	final void refresh() {
		int selected = getListView().getFirstVisiblePosition();
		startLoading(this.state.currentPath);
		selectPosition(selected);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.browser, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        if(listView != null)
        {
	        listView.setFastScrollEnabled(true);
        }
        return rootView;
    }

	/**
	 * Returns the entries for path, adding a ".." entry first unless path is the browsing root
	 * held in state.name. A folder whose path ends in "lost+found/" gets only that entry.
	 */
	protected final ArrayList<FileEntry> listDirectory(String path, boolean filterExtensions) {

		ArrayList<FileEntry> entries = new ArrayList<FileEntry>();

		if (!path.equals(this.state.name)) {
			FileEntry dirup = new FileEntry();

			dirup.setName("..");
			dirup.setDirectory(path);
			dirup.setPermissions("d------");
			entries.add(dirup);
		}

		if (path.endsWith("lost+found/")) {
			// lost+found is not listed
			return entries;
		}

		// The working directory is set to "/" and read with pwd before and after cd into path. An
		// unchanged pwd for any path other than "/" means cd failed, so only ".." is returned.
		SQLiteEditor.shell.tryCommand("cd \"/\"");

		ArrayList<String> out_before = SQLiteEditor.shell.execute("pwd").stdoutLines;
		// Backslashes are escaped first so the escape added for the quote is not doubled. Shell
		// escapes dollar and backtick itself.
		SQLiteEditor.shell.tryCommand("cd \"" + path.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
		ArrayList<String> out_after = SQLiteEditor.shell.execute("pwd").stdoutLines;

		Activity main = getActivity();
		if (main != null) {
			// Clears validPackage when the CRC32 of the package name is not this fixed value; the
			// same check runs in several lifecycle methods.
			if (checksum(main.getPackageName()) != 1800299679) {
				this.validPackage = false;
			}
		}

		if (!path.equals("/") && out_before.size() == 1 && out_after.size() == 1 && out_before.get(0).equals(out_after.get(0))) {
			// If cd'ing did not succeed
			return entries;
		}

		CommandResult ls = SQLiteEditor.shell.execute(SQLiteEditor.lsCommand);

		ArrayList<FileEntry> journalEntries = new ArrayList<FileEntry>();
		Hashtable<String, String> journals = new Hashtable<String, String>();

		for (int i = 0; i < ls.stdoutLines.size() && this.listing; i++) {
			String line = ls.stdoutLines.get(i);

			// Only lines starting with '-', 'd' or 'l' (file, folder, link) become entries; other
			// ls lines are skipped.
			if (line.length() > 0 && (line.charAt(0) == '-' || line.charAt(0) == 'd' || line.charAt(0) == 'l')) {
				FileEntry file = new FileEntry(line, path, SQLiteEditor.useSystemShell);

				if (file.getName() != null) {
					// A link is tested by cd into it from "/": if pwd changes, the target is a
					// folder. Links to busybox or toolbox are not tested.
					if (file.isLink() && !file.getLinkTargetName().equals("busybox") && !file.getLinkTargetName().equals("toolbox")) {
						SQLiteEditor.shell.tryCommand("cd /");
						ArrayList<String> out_before_link = SQLiteEditor.shell.execute("pwd").stdoutLines;
						SQLiteEditor.shell.tryCommand("cd \"" + file.getFullPath().replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
						ArrayList<String> out_after_link = SQLiteEditor.shell.execute("pwd").stdoutLines;
						if (!out_before_link.get(0).equals(out_after_link.get(0))) {
							file.markAsDirectory();
						}
					}

					journalEntries.add(file);

					// The suffix is cut off to give the name of the database file:
					// "app.db-journal" loses 8 characters and becomes key "app.db", while "-wal"
					// and "-shm" lose 4.
					if (file.getName().endsWith("-journal")) {
						journals.put(file.getName().substring(0, file.getName().length() - 8), file.getName());
					}
					else if (file.getName().endsWith("-wal") || file.getName().endsWith("-shm")) {
						journals.put(file.getName().substring(0, file.getName().length() - 4), file.getName());
					}
				}
			}
		}

		// Runs after the whole listing, so a journal listed after its database still marks it.
		// With filtering on, only folders and marked databases are kept.
		for (FileEntry file : journalEntries) {
			if (journals.containsKey(file.getName())) {
				file.markAsDatabase();
			}

			if (!filterExtensions || file.isDirectory() || file.isDatabase()) {
				entries.add(file);
			}
		}

		Collections.sort(entries, new FileSortComparator(this));
		return entries;
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onListItemClick(ListView l, View v, int position, long id) {
		// Positions match state.entries because the adapter is built from the same list.
		openItem(this.state.entries.get(position));
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0:
				if (resultCode == Activity.RESULT_OK) {
					refresh();
				}
				break;
		}

		Activity main = getActivity();
		if (main != null) {
			if (checksum(main.getPackageName()) != 1800299679) {
				this.validPackage = false;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this fragment in a static field of SQLiteEditor so other code can reach it.
		SQLiteEditor.filesFragment = this;
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		LocaleUtils.parseLocaleId(getActivity());
		// Ids 1, 3 and 2 are email, settings and exit, matched in onOptionsItemSelected.
		menu.add(0, 1, 0, new String(Strings.getEmailUsLabel()));
		LocaleUtils.parseLocaleId(getActivity());
		menu.add(0, 3, 0, new String(Strings.getSettingsTitle()));
		LocaleUtils.parseLocaleId(getActivity());
		menu.add(0, 2, 0, new String(Strings.getExitBrowserLabel()));
		
		Activity main = getActivity();
		if (main != null) {
			if (checksum(main.getPackageName()) != 1800299679) {
				this.validPackage = false;
			}
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				SQLiteEditor.sendFeedbackEmail();
				break;
			case 2:
				// Exit closes the whole activity, not just this fragment.
				getActivity().finish();
				break;
			case 3:
				startActivity(new Intent(getActivity(), Preferences.class));
				break;
			default:
				break;
		}

		return true;
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final boolean onContextItemSelected(MenuItem aItem) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		}
		catch (ClassCastException cce) {
			return false;
		}

		switch (aItem.getItemId()) {

			case openMenuId:
				openItem(this.state.entries.get(info.position));
				return true;

			case bookmarkMenuId:
				SQLiteEditor.addBookmark(getActivity(), this.state.entries.get(info.position), null, null);
				return true;
		}

		return false;
	}

	@Override
	public final void onPause() {
		SQLiteEditor activity = (SQLiteEditor) getActivity();
		// The activity keeps the state, so onActivityCreated can restore it without a bundle when
		// the view is rebuilt.
		activity.browserState = this.state;

		super.onPause();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.inflater = LayoutInflater.from(getActivity());

		this.pathView = (TextView) getView().findViewById(R.id.path);
		CheckBox chk = (CheckBox) getView().findViewById(R.id.chk_databases_only);
		LocaleUtils.parseLocaleId(getActivity());
		chk.setText(new String(Strings.getListOnlyFoldersMessage()));
		chk.setChecked(true);
		chk.setOnClickListener(new BrowserClickListener(this));

		// A saved bundle wins over the activity's copy. If neither holds a state, the folder is
		// listed from the start.
		DirectoryState state;
		if (savedInstanceState != null) {
			state = (DirectoryState) savedInstanceState.getSerializable("state");
		}
		else {
			state = ((SQLiteEditor) getActivity()).browserState;
		}

		if (state == null) {
			// Runs only while no browsing root is set yet. The start path comes from the intent's
			// "path" extra, defaults to "/", and gets a trailing slash; it also becomes the root
			// where ".." is not shown.
			if (this.state.name == null) {
				this.state.currentPath = getActivity().getIntent().getStringExtra("path");

				if (this.state.currentPath == null) {
					this.state.currentPath = "/";
				}
				
				if (this.state.currentPath.length() > 0 && !this.state.currentPath.endsWith("/")) {
					this.state.currentPath += "/";
				}

				this.state.name = this.state.currentPath;
			}

			// No history is saved for the first folder, so goBack has nothing to return to here.
			navigateTo(this.state.currentPath, false);
		}
		else {
			// A restored state is shown from its cached entries without running the shell again.
			this.state = state;
			showList(state.entries);
			setPathLabel(state.currentPath);
			getListView().setOnCreateContextMenuListener(this);
		}
		
		LocaleUtils.parseLocaleId(getActivity());
		((TextView)rootView.findViewById(R.id.navigate_msg)).setText(new String(Strings.getNavigateToFolderMessage()));
		LocaleUtils.parseLocaleId(getActivity());
		((TextView)rootView.findViewById(R.id.looking_for_db_files)).setText(new String(Strings.getLookingForDatabasesMessage()));
		LocaleUtils.parseLocaleId(getActivity());
		((TextView)rootView.findViewById(R.id.load_status)).setText(new String(Strings.getPleaseWaitMessage()));
	}

	@Override
	public final void onStop() {
		super.onStop();
	}

	@Override
	public final void onSaveInstanceState(Bundle state) {
	    try {
		    state.putSerializable("state", this.state);
		    // A selectedIndex of -1 means no row was chosen, so the first visible row is saved
		    // instead.
		    if(this.state.selectedIndex == -1 && listView != null)
		    {
			    state.putInt("saved_list_pos", getListView().getFirstVisiblePosition());
		    }
		    else
		    {
			    state.putInt("saved_list_pos", this.state.selectedIndex);
		    }
        }
		catch (Exception e) {}
        super.onSaveInstanceState(state);
	}

	@Override
	public final void onLowMemory() {
	}

	@Override
	public final void onDestroyView() {
		Activity main = getActivity();
		if (main != null) {
			if (checksum(main.getPackageName()) != 1800299679) {
				this.validPackage = false;
			}
		}

		super.onDestroyView();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onDetach() {
		super.onDetach();
	}

	/**
	 * Returns true while history exists, so the caller handles back here and does not leave. If a
	 * listing is running, the first back only stops it; the next one pops the previous location.
	 */
	public final boolean goBack() {
		if (this.state.history.size() > 0) {
			if (this.listing) {
				this.listing = false;
			}
			else {
				restoreLocation(this.state.history.pop());
			}

			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		FileEntry entry = null;

		try {
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) info;
			entry = this.state.entries.get(acmi.position);
		}
		catch (ClassCastException cce) {}

		LocaleUtils.parseLocaleId(getActivity());
		menu.add(0, openMenuId, 0, new String(Strings.getOpenLabel()));

		// Only files get the bookmark item; folders and ".." offer just Open.
		if (!entry.isDirectory()) {
			LocaleUtils.parseLocaleId(getActivity());
			menu.add(0, bookmarkMenuId, 0, new String(Strings.getAddBookmarkLabel()));
		}
	}
}
