/*
 * Lists the tables of the database file named by the intent's data URI and opens a ViewTable for
 * the table tapped or chosen from the context menu. onCreate decodes the path, reads the two
 * permission command extras and builds a DatabaseFile whose table list backs the adapter.
 * openTable forwards the URI, table name and both commands. Returning from any child activity
 * reloads the theme and recreates the activity if it changed. Several methods compare a CRC-32 of
 * the package name with a fixed value and clear signatureValid when they differ.
 */
package com.selvilor.sqleditor;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.zip.CRC32;

public class ViewDatabase extends ListActivity {
	/**
	 * Static field set to the activity in each onStart and used as the Intent context in
	 * openTable.
	 */
	protected static Context appContext = null;
	ThemeStyle theme;
	
	private DatabaseFile database = null;
	
	private String filePath = null;
	
	/**
	 * Received in the launching intent and passed unchanged to DatabaseFile and to every ViewTable
	 * opened from here.
	 */
	protected String makeWriteableCmd = null;
	protected String restorePermissionsCmd = null;
	
	protected Uri databaseUri = null;
	
	boolean signatureValid = true;
	
	/**
	 * Error dialog showing the open-error text followed by the detail; its OK button uses
	 * ViewDatabaseCloseListener.
	 */
	private void showError(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LocaleUtils.parseLocaleId(this);
		builder.setTitle(new String(Strings.getErrorTitle()));
		LocaleUtils.parseLocaleId(this);
		builder.setMessage(new String(Strings.getOpenErrorMessage()) + " " + message);
		LocaleUtils.parseLocaleId(this);
		builder.setPositiveButton(new String(Strings.getOkLabel()), new ViewDatabaseCloseListener(this))
			.create().show();
	}
	
	private static final int ITEM_OPEN = 101;
	
	/**
	 * Checksums the string's bytes in the platform default charset; the unsigned 32-bit result is
	 * held in a long, from 0 to 4294967295.
	 */
	private static long crc32Of(String str) { 
		CRC32 crc = new CRC32();
		crc.update(str.getBytes());
		return crc.getValue();
	}
	
	/**
	 * Started with request code 0; the result comes back through onActivityResult, which rechecks
	 * the theme.
	 */
	protected void openTable(TableData aTable) {
		Intent i = new Intent(appContext, ViewTable.class);
		i.setData(databaseUri);
		i.putExtra("table", aTable.getTableName());
		i.putExtra("make_writeable_cmd", makeWriteableCmd);
		i.putExtra("restore_permissions_cmd", restorePermissionsCmd);
		if (crc32Of(getPackageName()) != 1800299679L) {
			signatureValid = false;
		}
		startActivityForResult(i, 0);		
	}
	
	@Override
	public SharedPreferences getPreferences(int mode) {
    	// Redirects per-activity preferences to one named store, the same one ViewTable uses.
    	return getSharedPreferences("com.selvilor.sqleditor_preferences", mode);	    	
	}
	
	@Override
    protected void onActivityResult(int r, int code, Intent data) {
		super.onActivityResult(r, code, data);
		// Runs for every request and result code, so returning from either ViewTable or
		// Preferences picks up a theme change.
		ThemeStyle newTheme = SQLiteEditor.loadTheme(this);
		if(newTheme != theme) {
			SQLiteEditor.applyTheme(this, newTheme);
			// After the theme is applied, the activity is recreated through RecreatingScaleFactory
			// from API 11 and NoOpScaleFactory below that.
			theme = newTheme;
			(Build.VERSION.SDK_INT >= 11 ? new RecreatingScaleFactory() : new NoOpScaleFactory()).recreateActivity(this);
		}
		if (crc32Of(getPackageName()) != 1800299679L) {
			signatureValid = false;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// If menuInfo is not an AdapterContextMenuInfo, the error is logged and the item is
			// left unhandled.
			info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e("ViewDatabase", "bad menuInfo", e);
			return false;
		}
	
		switch (item.getItemId()) {
	    case ITEM_OPEN:
	    	// info.position indexes the same table list that the adapter shows.
	    	openTable(database.getTables().get(info.position));
	    	return true;
	    }
	    return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SQLiteEditor.ensureShell();
		
		theme = SQLiteEditor.loadTheme(this);
		// The theme is applied before setContentView so that the layout is inflated with it.
		SQLiteEditor.applyTheme(this, theme);
		
		setContentView(R.layout.database_tables);
		
		TextView noTablesView = (TextView)findViewById(R.id.txtNoTables);
		LocaleUtils.parseLocaleId(this);
		noTablesView.setText(new String(new byte[] { 78, 111, 32, 116, 97, 98, 108, 101, 115, 32, 102, 111, 117, 110, 100, 32, 105, 110, 32, 116, 104, 105, 115, 32, 100, 97, 116, 97, 98, 97, 115, 101, 46 }));
		
        databaseUri = Uri.parse(getIntent().getDataString());
        
        filePath = Uri.decode(getIntent().getDataString().substring(7));
        int pos = filePath.lastIndexOf("/");
        setTitle(filePath.substring(pos + 1, filePath.length()));
     
        makeWriteableCmd = getIntent().getStringExtra("make_writeable_cmd");
        restorePermissionsCmd = getIntent().getStringExtra("restore_permissions_cmd");
        if (crc32Of(getPackageName()) != 1800299679L) {
			signatureValid = false;
		}
        // txtNoTables replaces the list whenever the adapter holds no tables.
        getListView().setEmptyView(findViewById(R.id.txtNoTables));
        
        try {
        	database = new DatabaseFile(filePath, makeWriteableCmd, restorePermissionsCmd, this);
            setListAdapter(new TableListAdapter(this, this, database.getTables()));
    		getListView().setOnCreateContextMenuListener(this);
        } catch (SQLiteException ex) {
        	// A failure whose message contains "locked" gets its own dialog, closed through
        	// ViewDatabaseFinishListener; other SQLite errors and any other exception go to
        	// showError.
        	if(ex.getMessage().contains("locked")) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		LocaleUtils.parseLocaleId(this);
        		builder.setTitle(new String(new byte[] { 68, 97, 116, 97, 98, 97, 115, 101, 32, 108, 111, 99, 107, 101, 100 }));
        		LocaleUtils.parseLocaleId(this);
        		builder.setMessage(new String(Strings.getDatabaseLockedMessage()));
        		LocaleUtils.parseLocaleId(this);
        		builder.setPositiveButton(new String(Strings.getOkLabel()), new ViewDatabaseFinishListener(this))
        			.create().show();        		
        	} else {
        		showError(ex.getMessage());
        	}
        } catch (Exception e) {
        	showError(e.getMessage());
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		LocaleUtils.parseLocaleId(this);
		menu.add(0, ITEM_OPEN, 0, new String(new byte[] { 79, 112, 101, 110 }));
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (crc32Of(getPackageName()) != 1800299679L) {
			signatureValid = false;
		}
        SQLiteEditor.addMenuItems(this, menu);
        return true;
    }
	
	@Override
	protected void onDestroy() {
		database = null;
		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		openTable(database.getTables().get(position));
	}
	
	@Override
	public boolean onMenuItemSelected (int featureId, MenuItem item) {
		switch(item.getItemId()) {
		case 1:
			// Send feedback
			SQLiteEditor.sendFeedbackEmail();
			break;
		case 5: 
			// About
			SQLiteEditor.openAbout(this);
			break;
		case 3:
			// Request code 20; this activity's onActivityResult ignores the code and only checks
			// the theme.
			startActivityForResult(new Intent(this, Preferences.class), 20);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	protected void onStart() {
    	// Refreshes the static appContext so openTable uses the most recently started instance.
    	appContext = this;    	
    	super.onStart();    	
    }
}
