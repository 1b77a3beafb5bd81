/*
 * Browses folders through SQLiteEditor.shell and lists their files, marking as databases the files
 * that have a "-journal", "-wal" or "-shm" companion; a checkbox limits the list to folders and
 * databases. navigateTo pushes the current folder, its scroll position, its cached entries and the
 * checkbox state onto a static history stack. It then calls loadDirectory, which hides the list,
 * shows a progress view and starts a ListingThread. The back key and the ".." entry pop that stack
 * to reuse a cached listing, and reload only if the checkbox has changed since. Opening a file
 * records it in the bookmark store's history and starts the intent the entry supplies.
 */
package com.selvilor.sqleditor;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;
import java.util.zip.CRC32;

public class Browser extends ListActivity
{
	/**
	 * These are final with constant initializers, so they count as constant expressions and can
	 * serve as case labels in onContextItemSelected.
	 */
	protected final int openItemId = Menu.FIRST + 100;
	protected final int bookmarkItemId = openItemId + 1;

	/**
	 * This string contains the path for the folder that is currently being displayed.
	 */
	private String currentPath = "/";
	/**
	 * The path the browser was started with. No ".." entry is shown for it.
	 */
	private String rootPath;
	/**
	 * -1 means no position has been restored; onSaveInstanceState then saves the list's current
	 * first visible position instead.
	 */
	private int savedListPos = -1;
	private TextView pathView;
	/**
	 * Indexed by list position in onListItemClick, onContextItemSelected and onCreateContextMenu,
	 * so it has to hold the same items, in the same order, as the list being shown.
	 */
	ArrayList entries = null;
	Handler handler = new Handler();
	protected LayoutInflater inflater;
	/**
	 * History of visited folders so the "back" key can return to them.
	 */
	static Stack<BrowseRequest> history = new Stack<BrowseRequest>();
	Context context;
	/** Cleared when the package name checksum doesn't match. */
	boolean checkPassed = true;
	/** Set while a folder is being listed; cleared to stop the listing. */
	volatile boolean listing;
	/** Current theme */
	ThemeStyle theme;
	final Runnable updateResults = new ShowListingTask(this);
	final Runnable finishListing = new ProcessPendingTask(this);

	/**
	 * Moves the list selection to the given position.
	 */
	private void scrollToPosition(int pos)
	{
		getListView().setSelection(pos);
	}

	static void restore(Browser browser, BrowseRequest request)
	{
		browser.restoreState(request);
	}

	private void openEntry(final FileEntry entry)
	{
		if (entry.getName().compareTo("..") == 0) {

			try {
				if (this.currentPath.length() > 0) {
					// For "/sdcard/db" the parent is "/sdcard"; for "/sdcard" it is "", which
					// becomes "/". If the top of the history holds exactly that parent, its cached
					// listing is restored and popped; otherwise the parent is loaded and the
					// current folder is pushed.
					int pos = this.currentPath.lastIndexOf("/");
			
					if (pos >= 0) {
						String parent = this.currentPath.substring(0, pos);
			
						if (parent.length() == 0)
							parent = "/";
			
						if (Browser.history.size() > 0) {
							BrowseRequest request = Browser.history.peek();
							if ( request.getPath().equals( parent ))
								this.restoreState( Browser.history.pop() );
							else
							    this.navigateTo(parent, true);
						} else
							this.navigateTo(parent, true);
					}
				}
			} catch (Exception e) {
			}

		} else if (entry.isDirectory()) {
		        
                    this.getListView().setVisibility(View.VISIBLE);
		    this.navigateTo(entry.getFullPath(), true);

		} else {

			// The file is recorded in history before it is opened. An existing row (matched by
			// name and directory) gets the id in column 0 touched, and a new row is inserted
			// otherwise. A failure here is swallowed, the finally block closes the cursor and
			// store, and the file is still opened below.
			BookmarkStore bookmarkStore = new BookmarkStore( this );
			bookmarkStore.open();
			Cursor c = null;

			try
			{
				c = bookmarkStore.findHistory( entry.getName(), entry.getDirectory());
				c.moveToFirst();

				if ( !c.isAfterLast())
					bookmarkStore.touchHistory( c.getLong( 0 ));
				else
					bookmarkStore.insertHistory( entry.getDirectory(), entry.getName(), null, null );
				SQLiteEditor.recentChanged = true;
			}
			catch ( Exception e )
			{
			}
			finally
			{
				if ( c != null && !c.isClosed())
					try { c.close(); } catch ( Exception e1 ) {}
				if ( bookmarkStore.isOpen())
					try { bookmarkStore.close(); } catch ( Exception e2 ) {}
			}

			Intent intent = entry.createIntent( this );
			// createIntent can return null, in which case nothing is started.
			if (null != intent)
				startActivity( intent );
		}
	}

	/**
	 * Restore the state of the class after a "back" event.
	 * @param request The object containing the state information to restore.
	 */
	private void restoreState(BrowseRequest request)
	{
		this.entries = request.getEntries();
		this.currentPath = request.getPath();
		CheckBox checkBox = (CheckBox) this.findViewById(R.id.chk_databases_only);
		// The cached entries were filtered with the checkbox state from when they were pushed, so
		// a different state now means they must be reloaded.
		boolean needToRefresh = checkBox.isChecked() != request.isDatabasesOnly();
		this.updateTitle( this.currentPath );
		this.setListAdapter(new DetailsAdapter(this, this, this.entries));
		this.scrollToPosition(request.getPosition());
		this.getListView().setVisibility(View.VISIBLE);
		this.findViewById(R.id.reading_folder).setVisibility(View.GONE);
		this.getListView().setOnCreateContextMenuListener(this);

		if (needToRefresh)
			this.refreshList();
	}

	/**
	 * Reloads the current folder's contents.
	 */
	final void refreshList()
	{
		// The first visible position is captured before loadDirectory replaces the list, then
		// passed back to scrollToPosition.
		int position = this.getListView().getFirstVisiblePosition();
		this.loadDirectory( this.currentPath );
		this.scrollToPosition(position);
	}

	/**
	 * Shows a listing; clears {@link #checkPassed} if the package name checksum doesn't match.
	 */
	static void showEntries(Browser browser, ArrayList list)
	{
		if (checksum(browser.getPackageName()) != 1800299679L)
			browser.checkPassed = false;
		// A new adapter replaces the old one, and the list is made visible again after
		// loadDirectory hid it.
		browser.setListAdapter(new DetailsAdapter(browser, browser, list));
		browser.getListView().setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the text label that shows the path of the current folder.
	 * @param path Path of current folder.
	 */
	private void updateTitle( String path )
	{
		if ( this.pathView != null )
		{
		    LocaleUtils.parseLocaleId( this );
		    this.pathView.setText( new String( Strings.getPathLabel()) + " " + path );
		}
	}

	/**
	 * Navigate to a folder.
	 * @param path Path to navigate to.
	 * @param addCurrentFileToHistory If <code>true</code> the current folder is
	 * added to the history so "Back" is possible.
	 */
	private void navigateTo( String path, boolean addCurrentFileToHistory )
	{
		// The current folder is pushed together with its scroll position, its entries and the
		// checkbox state, which restoreState later compares.
		if (addCurrentFileToHistory && this.currentPath.length() > 0) {
			CheckBox checkBox = (CheckBox) this.findViewById(R.id.chk_databases_only);
			Browser.history.push(new BrowseRequest( this.currentPath,
					this.getListView().getFirstVisiblePosition(), this.entries,
					checkBox.isChecked()));
		}

		this.currentPath = path;
		this.loadDirectory( path );
		this.updateTitle( path );
		this.getListView().setOnCreateContextMenuListener(this);
	}

	static boolean clearCheckPassed(Browser browser)
	{
		browser.checkPassed = false;
		return false;
	}

	/**
	 * Load and show a folder's contents.
	 * @param path Path to load.
	 */
	private void loadDirectory( String path )
	{
        this.getListView().setVisibility(View.GONE);
        this.findViewById(R.id.reading_folder).setVisibility(View.VISIBLE);
	    boolean onlyShowDatabases = (( CheckBox ) this.findViewById( R.id.chk_databases_only )).isChecked();
	    
		// "/sdcard" becomes "/sdcard/", while an empty path is left as it is; listFiles compares
		// this slash-terminated form against rootPath.
		if ( !path.endsWith("/") && path.length() > 0 )
			path += "/";

		new ListingThread( this, path, onlyShowDatabases ).start();    		
	}

	static long checksum(String string)
	{
		CRC32 crc = new CRC32();
		// getBytes uses the platform default charset; CRC32 yields an unsigned 32-bit value held
		// in a long.
		crc.update(string.getBytes());
		return crc.getValue();
	}

	protected final ArrayList listFiles(String currentPath, boolean justDatabases)
	{
		// Create a list to store the files we find.

		ArrayList entries = new ArrayList();

		// Add a parent folder entry unless this is the starting folder.
		
		if ( !currentPath.equals( this.rootPath ))
		{
			FileEntry upFolderEntry = new FileEntry();
			upFolderEntry.setName( ".." );
			upFolderEntry.setDirectory( currentPath );
			upFolderEntry.setPermissions( "d------" );
			entries.add( upFolderEntry );
		}

		// Don't allow the lost+found directory to be opened.
		
		if (!currentPath.endsWith("lost+found/"))
		{
			// Whether the cd worked is judged by comparing pwd output after "cd /" with the output
			// after cd into the folder. Backslashes are escaped before quotes so that the escapes
			// added for the quotes aren't doubled. Matching single-line output for any folder
			// other than "/" means the shell stayed at "/", and only the ".." entry is returned.
			SQLiteEditor.shell.tryCommand( "cd \"/\"" );
			ArrayList pwdBefore = SQLiteEditor.shell.execute( "pwd" ).stdoutLines;
			SQLiteEditor.shell.tryCommand( "cd \"" + currentPath.replace( "\\", "\\\\" ).replace( "\"", "\\\"" ) + "\"" );
			ArrayList pwdAfter = SQLiteEditor.shell.execute( "pwd" ).stdoutLines;

			// Nothing is listed when both outputs are the same single line.

			if ( !currentPath.equals( "/" ) && pwdBefore.size() == 1 && pwdAfter.size() == 1 &&  pwdBefore.get( 0 ).equals( pwdAfter.get( 0 )))
			{
				return entries;
			}
			
			// Get the files in the current folder.
			
			ArrayList fileNames = SQLiteEditor.shell.execute( SQLiteEditor.lsCommand ).stdoutLines;
			ArrayList allEntries = new ArrayList();
			Hashtable journals = new Hashtable();

			// Remember the names of companion files so the databases they belong to can be marked.
			
			for ( int i = 0; i < fileNames.size() && this.listing; i++ )
			{
				String line = ( String ) fileNames.get(i);

				// Only lines whose first character is '-', 'd' or 'l' are parsed; other lines are
				// skipped, and so are entries whose parsed name is null.
				if (line.length() > 0 && (line.charAt(0) == '-' || line.charAt(0) == 'd' || line.charAt(0) == 'l'))
				{
					FileEntry file = new FileEntry( line, currentPath, SQLiteEditor.useSystemShell );
					
					if ( file.getName() != null )
					{
						// If the listed file is actually a symbolic link we need to check if it's a folder.
						
						if ( file.isLink() && !file.getLinkTargetName().equals( "busybox" ) && !file.getLinkTargetName().equals( "toolbox" ))
						{
							SQLiteEditor.shell.tryCommand( "cd /" );
							ArrayList linkPwdBefore = SQLiteEditor.shell.execute( "pwd" ).stdoutLines;
							SQLiteEditor.shell.tryCommand( "cd \"" + file.getFullPath().replace("\\", "\\\\").replace("\"", "\\\"") + "\"" );
							ArrayList linkPwdAfter = SQLiteEditor.shell.execute( "pwd" ).stdoutLines;

							// Different first lines mean the link is treated as a directory.
							
							if (!linkPwdBefore.get(0).equals(linkPwdAfter.get(0)))
							{
								file.markAsDirectory();
							}
						}			

						allEntries.add( file );
						
						// Companion files mark the database they belong to.
						
						if ( file.getName().endsWith( "-journal" ))
						{
							// "-journal" is 8 characters, so "app.db-journal" maps to the key
							// "app.db"; "-wal" and "-shm" are 4, so "app.db-wal" also gives
							// "app.db". Only the keys are used later.
							journals.put( file.getName().substring( 0, file.getName().length() - 8 ), file.getName());
						}
						else if ( file.getName().endsWith( "-wal" ) || file.getName().endsWith( "-shm" ))
						{	
							journals.put( file.getName().substring(0, file.getName().length() - 4), file.getName());
						}
					}            					
				}
			}

			// Refine and sort the list of files.
			
			Iterator iterator = allEntries.iterator();

			// A second pass is needed because a companion file can be listed before the database
			// it belongs to.
			while (iterator.hasNext())
			{
				FileEntry allEntry = (FileEntry) iterator.next();

				if ( journals.containsKey( allEntry.getName()))
					allEntry.markAsDatabase();
				
				// In databases-only mode, directories and marked databases remain, and the
				// companion files themselves are dropped; ".." was added to entries earlier, so
				// this filter never removes it.
				if ( justDatabases && !allEntry.isDirectory() && !allEntry.isDatabase())
					continue;

				entries.add(allEntry);
			}
			
			// The ".." entry is sorted together with the rest, by FileComparator.
			Collections.sort(entries, new FileComparator( this ));
		}
		
		return entries;
	}

	@Override
	public SharedPreferences getPreferences( int mode )
	{
		// Returns a single named preferences file instead of the usual per-activity file, so every
		// getPreferences call here reads that shared file.
		return this.getSharedPreferences( "com.selvilor.sqleditor_preferences", mode );
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) 
	{
		ThemeStyle newTheme = SQLiteEditor.loadTheme( this );
		
		// The reference comparison means any change of theme object triggers applyTheme and a
		// recreate; the factory that recreates is picked by whether the API level is at least
		// Honeycomb.
		if ( newTheme != this.theme )
		{
			SQLiteEditor.applyTheme( this, newTheme );
			this.theme = newTheme;
			
			(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB 
					? new RecreatingScaleFactory() 
					: new NoOpScaleFactory()).recreateActivity( this );
		}

		super.onActivityResult( requestCode, resultCode, data);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info;

		try
		{
			// When the menu info isn't adapter info, the selection is left unhandled.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		}
		catch ( ClassCastException e )
		{
			return false;
		}
		
		switch (item.getItemId())
		{

		// info.position indexes entries, as it does in onCreateContextMenu.
		case openItemId:

			this.openEntry( (FileEntry) this.entries.get( info.position ));
			return true;


		case bookmarkItemId:

			SQLiteEditor.addBookmark( this, (FileEntry) this.entries.get(info.position), null, null );
			return true;
		}

		return false;
		
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
    protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		this.context = this;
		this.theme = SQLiteEditor.loadTheme( this );
		SQLiteEditor.applyTheme( this, theme );
		
		this.setContentView(R.layout.browser);
		this.pathView = (TextView) this.findViewById(R.id.path);
        // The shell has to exist before navigateTo below, because listFiles sends its commands
        // through it.
        SQLiteEditor.ensureShell();		

		this.inflater = LayoutInflater.from(this.context);

		if ( this.rootPath == null )
		{
			Intent intent = this.getIntent();
			// The "path" extra must be present; a null here would throw at the endsWith call.
			// "/sdcard" is stored as "/sdcard/" and becomes rootPath.
			this.currentPath = intent.getStringExtra( "path" );

			if ( !this.currentPath.endsWith( "/" ) && this.currentPath.length() > 0 )
				this.currentPath += "/";

			this.rootPath = this.currentPath;
			Browser.history.clear();
		}
		
		CheckBox checkBox = (CheckBox) this.findViewById( R.id.chk_databases_only );
	    LocaleUtils.parseLocaleId( this );
		checkBox.setText( new String( Strings.getListOnlyFoldersMessage()) );
		// The checkbox starts checked, so the first listing is limited to folders and databases;
		// each click reloads the list through RefreshListListener.
		checkBox.setChecked( true );
		checkBox.setOnClickListener( new RefreshListListener( this ));

		// false because there is no previous folder to push for the starting folder.
		this.navigateTo( this.currentPath, false );
		
		TextView textView = (TextView) this.findViewById( R.id.navigate_msg );
	    LocaleUtils.parseLocaleId( this );
		textView.setText( new String( Strings.getNavigateToFolderMessage()) );

		textView = (TextView) this.findViewById( R.id.looking_for_db_files );
	    LocaleUtils.parseLocaleId( this );
		textView.setText( new String( Strings.getLookingForDatabasesMessage()) );
		
		textView = (TextView) this.findViewById( R.id.load_status );
	    LocaleUtils.parseLocaleId( this );
		textView.setText( new String( Strings.getPleaseWaitMessage()) );
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateContextMenu( ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo )
	{
		FileEntry fileEntry = null;
		
		try
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
			fileEntry = (FileEntry) this.entries.get( info.position );
		}
		catch (ClassCastException e)
		{
		}

	    LocaleUtils.parseLocaleId( this );
        menu.add( Menu.NONE, this.openItemId, Menu.NONE, new String( Strings.getOpenLabel()));
        
        // "Add bookmark" is offered only for entries that aren't directories.
        if ( !fileEntry.isDirectory() )
        {
        	LocaleUtils.parseLocaleId( this );
        	menu.add( ContextMenu.NONE, this.bookmarkItemId, ContextMenu.NONE, new String( Strings.getAddBookmarkLabel()));
        }
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		super.onCreateOptionsMenu( menu );
		SQLiteEditor.addMenuItems( this, menu );
	    LocaleUtils.parseLocaleId( this );
        // Item id 2 is the one onMenuItemSelected handles by finishing this activity.
        menu.add( 0, 2, 0, new String( Strings.getExitBrowserLabel()));
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean retVal = false;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
        
			// While history exists, a back press during a listing only clears listing; otherwise
			// it restores the previous folder. Returning false without calling super keeps the
			// activity open.
			if (Browser.history.size() > 0)
			{
				if ( this.listing )
					this.listing = false;
				else
					this.restoreState(Browser.history.pop());
				retVal = false;					
			}
			else
			{
				retVal = super.onKeyDown( keyCode, event );
			}
		}
		else
		{
			retVal = super.onKeyDown( keyCode, event );
		}

		return retVal;
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		FileEntry entry = (FileEntry) this.entries.get( position );		
		this.openEntry(entry);		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onMenuItemSelected( int featureId, MenuItem item )
	{
	    Intent intent;
	    
		// Every branch falls through to the superclass call below, so it also sees each item.
		switch (item.getItemId())
		{
		case 1:

			SQLiteEditor.sendFeedbackEmail();
			break;


			
		case 2:

			this.finish();
			break;


		case 3:

			intent = new Intent( this, Preferences.class );
			// Request code 0; when Preferences returns, onActivityResult re-checks the theme.
			this.startActivityForResult( intent, 0 );
			break;

		case 5:

		    SQLiteEditor.openAbout( this );
			
			break;
		}

		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestoreInstanceState( Bundle state )
	{
        // Read back in onSaveInstanceState, which then keeps this value instead of the live scroll
        // position.
        this.savedListPos = state.getInt( "saved_list_pos" );
        super.onRestoreInstanceState( state );
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onSaveInstanceState( Bundle state )
	{
        // Until a state has been restored, the current first visible row is saved.
        if ( this.savedListPos == -1 )
        	state.putInt( "saved_list_pos", this.getListView().getFirstVisiblePosition());
        else
        	state.putInt( "saved_list_pos", this.savedListPos );
        
		super.onSaveInstanceState( state );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		// context is set again here as well as in onCreate.
		this.context = this;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
	}

}
