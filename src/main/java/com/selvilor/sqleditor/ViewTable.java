/*
 * Shows the rows of one table in a DataGrid; the database path and table name come from the
 * launching intent. onCreate applies the theme, shows a one-time hint and sets the record limit
 * and grid sizing. It then opens a DatabaseFile, finds the table, copies its column names into
 * fieldNames and attaches the table to the grid. Touches below the top bar are shifted into grid
 * coordinates, and d-pad keys move the selection. Filter results (request 100) and preference
 * changes (request 20) are applied on return, and the grid scale saved in onPause is read back by
 * the next onCreate.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ViewTable extends Activity {
	/**
	 * Static, so all ViewTable instances share the last sizes measured by updateScreenSize.
	 */
	public static int shortSide;
	
	public static int longSide;
	
	/**
	 * Set in onCreate and onStart and passed to LocaleUtils before Strings lookups.
	 */
	public Context context;
	
	protected MenuItem editRecordItem, deleteRecordItem, newRecordItem;
	protected ThemeStyle editorTheme;
	private DatabaseFile dataSource;
	/**
	 * Menu ids shared by onCreateOptionsMenu, onMenuItemSelected and onPrepareOptionsMenu.
	 */
	protected final int filterItemId = 101;
	protected final int clearItemId = 102;
	
	protected String filename = null;
	protected DataGrid grid = null;
	protected TableData table = null;
	/**
	 * The table's column names in column order, filled in onCreate; the Filter result indexes this
	 * array, and it is saved with the instance state.
	 */
	protected String[] fieldNames = null;
	
	protected boolean editable = false;
	
	/**
	 * Dialog with no OK listener, so OK only dismisses it.
	 */
	static void showMessage(ViewTable table, String title, String message) {
		table.showDialog(title, message, null);
	}
	
	/**
	 * Error dialog whose OK button closes through ViewTableCloseListener.
	 */
	private void showError(String message) {
		LocaleUtils.parseLocaleId(context);
		String title = new String(Strings.getErrorTitle());
		LocaleUtils.parseLocaleId(context);
		showDialog(title,
				   new String(Strings.getOpenErrorMessage()) + " " + message,
				   new ViewTableCloseListener(this));
	}
	
	final void showDialog(String title, String message, DialogInterface.OnClickListener okListener) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this)
    		.setTitle(title)
			.setMessage(message);
		LocaleUtils.parseLocaleId(context);
		builder.setPositiveButton(new String(Strings.getOkLabel()), okListener)
			.create().show();
	}
	
	/**
	 * Assigns the sides by orientation: portrait 720x1280 gives shortSide 720 and longSide 1280,
	 * while landscape 1280x720 gives shortSide 1280 and longSide 720.
	 */
	private void updateScreenSize() {
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (isPortrait) {
			shortSide = (width < height) ? width : height;
			longSide = (width < height) ? height : width;	
		} else {
			shortSide = (width < height) ? height : width;
			longSide = (width < height) ? width : height;
		}
		
	}
	
	/**
	 * Created with the activity, so it is bound to the looper of the thread that constructs it.
	 */
	Handler handler = new Handler();
	
	/**
	 * Installed as grid.callback each time the table is attached to the grid.
	 */
	private Runnable maxRecordsWarning = new MaxRecordsWarningRunnable(this);
	
	Runnable outOfMemoryWarning = new OutOfMemoryWarningRunnable(this);
	
	/**
	 * Called after each grid touch, filter change and filter clear; it does nothing in this class.
	 */
	protected void refreshAfterEdit() {}
	
	public void applyEditorTheme(Activity target) {
		(Build.VERSION.SDK_INT >= 11 ? new RecreatingScaleFactory() : new NoOpScaleFactory()).recreateActivity(target);
	}
	
	@Override // android.app.Activity
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View grid = findViewById(R.id.view_table);
		int gridpos[] = new int[2];
		grid.getLocationInWindow(gridpos);
		// Top of the grid container in window coordinates; touches above it get normal dispatch.
		float filterBarHeight = gridpos[1];		
		
		if (ev.getY() < filterBarHeight)
			return super.dispatchTouchEvent(ev);
		
		// Shifts the event so the grid sees y relative to its own top: a touch at 300 with the
		// container at 120 arrives as 180. The event object itself is modified.
		ev.setLocation(ev.getX(), ev.getY() - filterBarHeight);
		boolean result = this.grid.handleTouch(ev);
		refreshAfterEdit();
		return result;
	}
	
	@Override
	public SharedPreferences getPreferences(int mode) {
    	return getSharedPreferences("com.selvilor.sqleditor_preferences", mode);	    	
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    	
    	// Results other than RESULT_OK are ignored, so cancelling Filter or Preferences changes
    	// nothing.
    	if (resultCode == RESULT_OK) {
        switch(requestCode) {
           case 20:
                ThemeStyle newTheme = SQLiteEditor.loadTheme(this);
                // If the theme changed, it is applied and the activity recreated; otherwise only
                // the stored scale (default "1.0") is reapplied and the grid redrawn.
                if(newTheme != editorTheme) {
                        SQLiteEditor.applyTheme(this, newTheme);
                        editorTheme = newTheme;
                        applyEditorTheme(this);
                } else {
                        SharedPreferences prefs = getPreferences(0);
                        float scaleFactor = Float.parseFloat(prefs.getString("grid_scale_factor", "1.0"));
                        grid.setScale(scaleFactor); 
                        grid.refresh();
                }
                break;           
           case 100:
        	   int selectedField = data.getIntExtra("field_index", -1);
        	   String filterValue = data.getStringExtra("value");
        	   // A field_index of -1 gives a null column name; any other value indexes fieldNames
        	   // directly.
        	   String columnName = (selectedField != -1) ? fieldNames[selectedField] : null;
        	   table.setFilter(columnName, filterValue);
			   // After a filter change the selection is cleared and scrolling returns to the top
			   // before the rows reload.
			   grid.deselect();
			   grid.resetScrollY();
			   grid.reload();
			   refreshAfterEdit();
        	   break;
        	
           }
        }
        super.onActivityResult(requestCode, resultCode, data);           
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes shortSide and longSide for the new orientation before redrawing.
		updateScreenSize();
		grid.refresh();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		editorTheme = SQLiteEditor.loadTheme(this);
		// A theme failure is only printed, so the table still opens.
		try {
			SQLiteEditor.applyTheme(this, editorTheme);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setContentView(R.layout.database_records);
		
		try {
			// At most one hint shows per launch: the sort hint the first time, then the pinch hint
			// once on a later launch from API 8. Each flag is committed as soon as its hint shows,
			// and exceptions here are swallowed.
			SharedPreferences settings = getSharedPreferences("com.selvilor.sqleditor_preferences", MODE_PRIVATE);
			if(!settings.getBoolean("sort_msg_shown", false)) {
				TextView msg = ((TextView)findViewById(R.id.message));
				LocaleUtils.parseLocaleId(this);
				msg.setText(new String(new byte[] { 84, 97, 112, 32, 97, 32, 99, 111, 108, 117, 109, 110, 32, 104, 101, 97, 100, 101, 114, 32, 116, 111, 32, 115, 111, 114, 116, 32, 98, 121, 32, 105, 116, 46, 32, 84, 97, 112, 32, 105, 116, 32, 97, 103, 97, 105, 110, 32, 116, 111, 32, 114, 101, 118, 101, 114, 115, 101, 32, 116, 104, 101, 32, 111, 114, 100, 101, 114, 46 }));
				msg.setVisibility(View.VISIBLE);
				SharedPreferences.Editor editor = settings.edit();
			    editor.putBoolean("sort_msg_shown", true);
			    editor.commit();
			} else if (Build.VERSION.SDK_INT >= 8 && !settings.getBoolean("pinch_msg_shown", false)) {
				TextView msg = ((TextView)findViewById(R.id.message));
				LocaleUtils.parseLocaleId(this);
				msg.setText(new String(new byte[] { 80, 105, 110, 99, 104, 32, 116, 104, 101, 32, 103, 114, 105, 100, 32, 116, 111, 32, 122, 111, 111, 109, 32, 105, 110, 32, 111, 114, 32, 111, 117, 116, 46 }));
				msg.setVisibility(View.VISIBLE);
				SharedPreferences.Editor editor = settings.edit();
			    editor.putBoolean("pinch_msg_shown", true);
			    editor.commit();
			}
		} catch (Exception e) {}
        
		filename = Uri.decode(getIntent().getDataString().substring(7));
		
		String tablename = getIntent().getStringExtra("table");
		setTitle(tablename);
		
		String makeReadableCmd = getIntent().getStringExtra("make_readable_cmd");
		String makeWriteableCmd = getIntent().getStringExtra("make_writeable_cmd");
		String restoreAfterCmd = getIntent().getStringExtra("restore_permissions_cmd");
		
		// max_records is stored as a string, and a non-numeric value falls back to 10000.
		// DatabaseFile.maxRecords is static, so all DatabaseFile instances share the limit.
		String maxRecords = getPreferences(0).getString("max_records", getString(R.string.max_records_default));
		try {
			DatabaseFile.maxRecords = Integer.parseInt(maxRecords);
		} catch (NumberFormatException nfe) {
			DatabaseFile.maxRecords = 10000;
		}
		updateScreenSize();
		
        grid = (DataGrid) findViewById(R.id.grid);
        
        try {
        	DisplayMetrics dm = new DisplayMetrics();
    	    getWindowManager().getDefaultDisplay().getMetrics(dm);
    	    float screenDensity = dm.density;
    	    try {
	        	SharedPreferences prefs = getPreferences(0);
	        	
	        	// Sizes are given in dp and scaled by density: a density of 2.0 gives text 28 px,
	        	// loading text 40 px, and left and top padding of 10 px.
	        	grid.setTextSize((int)(14 * screenDensity));
	        	grid.setLoadingTextSize((int)(20 * screenDensity));
	        	grid.setExtraWidth(screenDensity);
	        	
	           	// grid_scale_factor, written in onPause, takes priority. Otherwise an older
	           	// grid_text_size maps small to 1, medium to 1.2 and anything else to 1.4. With
	           	// neither key present the scale stays 1.
	           	float scaleFactor = 1;
				if(prefs.contains("grid_scale_factor")) {
					 scaleFactor = Float.parseFloat(prefs.getString("grid_scale_factor", ""));
				} else if (prefs.contains("grid_text_size")) {
					String def = getString(R.string.grid_size_default);
					String sz = prefs.getString("grid_text_size", def);
					if(sz.equals(getString(R.string.grid_size_small))) {
					   scaleFactor = 1f;
					} else if(sz.equals(getString(R.string.grid_size_medium))) {
					   scaleFactor = 1.2f;
					} else {
					   scaleFactor = 1.4f;
					}
				}
				
				grid.setScale(scaleFactor);
				
				grid.setPaddingLeft((int)(5 * screenDensity));
				grid.setPaddingTop((int)(5 * screenDensity));
				grid.setPaddingRight((int)(0 * screenDensity));
				grid.setPaddingBottom((int)(0 * screenDensity));
				
				
	        } catch (Exception e) {
	        	// Any failure above falls back to the default size resource, loading text 20 and
	        	// scale 1, with no density scaling.
	        	int size = Integer.parseInt(getString(R.string.grid_size_default));
	        	grid.setTextSize(size);
	        	grid.setLoadingTextSize(20);
	        	grid.setExtraWidth(screenDensity);
	        	grid.setScale(1f);
	        }
        	
        	dataSource = new DatabaseFile(filename, makeWriteableCmd, restoreAfterCmd, this);
            table = dataSource.findTable(tablename);
            
        	// A missing table shows the error dialog, and fieldNames stays null.
        	if (table == null) {
    			showError("Table not found: " + tablename);
        	} else { 
        		fieldNames = new String[table.getColumns().size()];
        		for(int i = 0; i < fieldNames.length; i++)
    				fieldNames[i] = table.getColumns().get(i).getName();
    			
    			// Restores a filter saved by onSaveInstanceState before the table is attached, so
    			// the first load is already filtered.
    			if(savedInstanceState != null && savedInstanceState.getBoolean("is_filtered")) {
    				String filterField = savedInstanceState.getString("filter_field");
    	    		String filterValue = savedInstanceState.getString("filter_value");
    				table.setFilter(filterField, filterValue);
    			}
    			grid.setAdapter(table, new ViewTableUpdateRunnable(this));
    			grid.callback = maxRecordsWarning;
        	}
        } catch (SQLiteException ex) {
        	// A locked database gets a dialog that finishes through ViewTableFinishListener; other
        	// failures go to showError.
        	if(ex.getMessage().contains("locked")) {
        		LocaleUtils.parseLocaleId(context);
        		String title = new String(Strings.getDatabaseLockedMessage());
        		LocaleUtils.parseLocaleId(context);
        		showDialog(title,
        				   new String(Strings.getDatabaseLockedMessage()),
        				   new ViewTableFinishListener(this));
        	} else {
        		showError(ex.getMessage());
        	}
        } catch (Exception e) {
        	showError(e.getMessage());
		}

	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        // api_level comes from an integer resource, not from Build.VERSION; the theme-dependent
        // icon and show-as-action are set only from 11 upward.
        int apiLevel = getResources().getInteger(R.integer.api_level);
        
        LocaleUtils.parseLocaleId(this);
        MenuItem filterItem = menu.add(0, filterItemId, 0, new String(Strings.getSetFilterLabel()));
        if(apiLevel >= 11) {
        	int filterIcon = (editorTheme == ThemeStyle.light) ? R.drawable.action_search_light : R.drawable.action_search;
	        filterItem.setIcon(filterIcon);
	        MenuItemCompat.setShowAsAction(filterItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }
        
        LocaleUtils.parseLocaleId(this);
        menu.add(0, clearItemId, 0, new String(Strings.getClearFilterText()));

        return super.onCreateOptionsMenu(menu);
    }
	
	/**
	 * D-pad arrows move the grid selection on key release and then return false; other keys go to
	 * the superclass.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				grid.selectPreviousColumn();
				return false;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				grid.selectNextColumn();
				return false;
			case KeyEvent.KEYCODE_DPAD_UP:
				grid.selectPreviousRow();
				return false;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				grid.selectNextRow();
				return false;
			default:
				return super.onKeyUp(keyCode, event);
		}
	}	
	
	@Override
	public boolean onMenuItemSelected (int featureId, MenuItem item) {
		switch(item.getItemId()) {
		case filterItemId:
			Intent intent = new Intent(this, Filter.class);

			int selectedField = -1;
			// Index 0 holds an all-fields label, so column i sits at i+1. With columns id and name
			// and a filter on name, current_selection is 2; it stays -1 when no column matches.
			String[] filterFields = new String[fieldNames.length + 1];
			LocaleUtils.parseLocaleId(this);
			filterFields[0] = new String(new byte[] { 40, 65, 108, 108, 32, 102, 105, 101, 108, 100, 115, 41 });
			for(int i = 0; i < fieldNames.length; i++) {
				filterFields[i + 1] = fieldNames[i];
				if(fieldNames[i].equals(table.getFilterColumn())) {
					selectedField = i+1;
				}
			}
			
			intent.putExtra("field_names", filterFields);
			intent.putExtra("current_selection", selectedField);
			intent.putExtra("value", table.getFilterValue());
			startActivityForResult(intent, 100);	    		
			return true;
		case clearItemId:
			// Clear the filter
			table.clearFilter();
			// The grid is reset the same way as after a Filter result.
			grid.deselect();
			grid.resetScrollY();
			grid.reload();
			refreshAfterEdit();
			return true;
		}		
		return super.onMenuItemSelected(featureId, item);
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		try {
			// Persists the current scale so the next onCreate restores it; any exception here is
			// swallowed.
			SharedPreferences prefs = this.getPreferences(0);
	    	SharedPreferences.Editor editor = prefs.edit();
	    	editor.putString("grid_scale_factor", Float.toString(grid.getScale()));
			editor.commit();
			
			if(grid != null)
				grid.notifyModelChanged();
		} catch (Exception cleaning) {}		
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		// The clear item shows only while a table is loaded and has a filter.
		menu.findItem(clearItemId).setVisible(table != null && table.hasFilter());
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		// Reattaches the table when the grid reports its data not ready, this time with the
		// refresh runnable instead of the update one.
		if(!grid.isDataReady()) {
			grid.setAdapter(table, new ViewTableRefreshRunnable(this));
			grid.callback = maxRecordsWarning;
		}
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle t) {
		super.onSaveInstanceState(t);
		// onCreate reads back is_filtered, filter_field and filter_value; table_index is -1 when
		// no table was found.
		t.putBoolean("is_filtered", table != null && table.hasFilter());
		if(table != null && table.hasFilter()) {
			t.putString("filter_field", table.getFilterColumn());
    		t.putString("filter_value", table.getFilterValue());
		}
		t.putString("filename", filename);
		t.putStringArray("names", fieldNames);
		int index = (table != null) ? dataSource.indexOfTable(table.getTableName()) : -1;
		t.putInt("table_index", index);
	}
	
	protected void onStart() {
    	context = this;    	
    	super.onStart();    	
    }
}
