/*
 * Adds editing to the table viewer. Menu and dialog actions open a TableRecord screen for one
 * cell, a whole row, a new row or a copy of a row, and onActivityResult writes the returned names
 * and values back through table.updateRow or table.insertRow before reloading the grid. The
 * request code given to startActivityForResult ties each screen to its save path: editField and
 * editRecord share one code and end in an update, while add and copy end in an insert. Row-level
 * items are visible only when editable is true and the grid has a selected row (getSelectedRow()
 * != -1). The per-column flag arrays filled in onCreate are reused by every multi-field screen.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public class EditTable extends ViewTable {
	/* Menu IDs */
	private final int editFieldMenuId = Menu.FIRST;
	/**
	 * All record item IDs except editFieldMenuId sit 11 to 15 above Menu.FIRST. They must stay
	 * distinct from the literal 3 that onMenuItemSelected handles for settings, and from the
	 * inherited filterItemId and clearItemId.
	 */
	private final int editRecordMenuId = Menu.FIRST + 11;
	private final int deleteMenuId = Menu.FIRST + 12;
	private final int newRecordMenuId = Menu.FIRST + 13;
	private final int copyRecordMenuId = Menu.FIRST + 14;
	private final int clearTableMenuId = Menu.FIRST + 15;

	/**
	 * Request codes are matched in onActivityResult's switch, and 20 is taken by the settings
	 * screen, so none of these may use 20.
	 */
	private final int editFieldRequest = 0;
	private final int newRecordRequest = 1;
	private final int copyRecordRequest = 2;

	/**
	 * Each array has one entry per column and is filled in onCreate from ColumnInfo; both stay
	 * null when no table is loaded.
	 */
	private boolean autoIncrementFlags[] = null;
	private boolean nullableFlags[] = null;
	/**
	 * Kept from onCreateOptionsMenu so refreshAfterEdit can rebuild the menu outside the menu
	 * callbacks.
	 */
	private Menu optionsMenu;
	/**
	 * Holds the column of the cell last opened by editField.
	 */
	private ColumnInfo selectedColumn = null;

	/**
	 * Shows the record context menu when the table can be edited.
	 */
	static void showRecordContextMenu(EditTable editTable) {
		// Nothing is shown when editable is false; editable comes from table.isTable() in
		// onCreate. Clicks on the list items are handled by TableMenuClickListener.
		if (editTable.editable) {
			AlertDialog.Builder adb = new AlertDialog.Builder(editTable);
			LocaleUtils.parseLocaleId(editTable);
			adb.setTitle(new String(new byte[] { 82, 101, 99, 111, 114, 100 }))
					.setItems(R.array.record_context_menu_items,
							new TableMenuClickListener(editTable)).show();
		}
	}

	/**
	 * Deletes the selected row and refreshes the grid.
	 */
	static void deleteSelectedRow(EditTable editTable) {
		try {
			// Deletes the row at the grid's selected index. On SQLiteException none of the steps
			// below run, so the selection and the grid stay as they were and only the error toast
			// appears.
			editTable.table.deleteRow(editTable.grid.getSelectedRow());
			LocaleUtils.parseLocaleId(editTable);
			Toast.makeText(editTable, new String(new byte[] { 82, 101, 99, 111, 114, 100, 32, 100, 101, 108, 101, 116, 101, 100 }),
					Toast.LENGTH_SHORT).show();
			// The selection is cleared before the reload so it does not keep pointing at the
			// removed index. refreshAfterEdit then re-evaluates row-item visibility against the
			// cleared selection.
			editTable.grid.clearSelection();
			editTable.grid.reload();
			editTable.refreshAfterEdit();
		} catch (SQLiteException se) {
			LocaleUtils.parseLocaleId(editTable);
			Toast.makeText(editTable, new String(Strings.getErrorPrefix()) + " - " + se.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Removes all rows of the table and refreshes the grid.
	 */
	static void clearTable(EditTable editTable) {
		try {
			editTable.table.deleteAll();
			LocaleUtils.parseLocaleId(editTable);
			Toast.makeText(editTable, new String(new byte[] { 82, 101, 99, 111, 114, 100, 115, 32, 100, 101, 108, 101, 116, 101, 100 }),
					Toast.LENGTH_SHORT).show();
			// Scroll position is reset as well, since after deleteAll the previous offset may lie
			// past the remaining rows.
			editTable.grid.resetScrollY();
			editTable.grid.clearSelection();
			editTable.grid.reload();
			editTable.refreshAfterEdit();
		} catch (SQLiteException se) {
			LocaleUtils.parseLocaleId(editTable);
			Toast.makeText(editTable, new String(Strings.getErrorPrefix()) + " - " + se.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Opens the cell update screen.
	 */
	final void editField() {
		// Reads the selected row and column straight from the grid with no -1 check, so both must
		// be valid indexes. The single cell and its flags are sent as one-element arrays, giving
		// TableRecord the same extras shape as a full record.
		String valuesArray[] = table.getRows().get(grid.getSelectedRow());
		String[] cellToEdit = new String[] {
			valuesArray[grid.getSelectedColumn()]
		};
		selectedColumn = table.getColumns().get(grid.getSelectedColumn());
		String[] columnName = new String[] {
			selectedColumn.getName()
		};
		Intent updateCellIntent = new Intent(this, TableRecord.class);
		updateCellIntent.putExtra("field_names", columnName);
		updateCellIntent.putExtra("field_values", cellToEdit);
		updateCellIntent.putExtra("auto_increment", new boolean[] {
			selectedColumn.isAutoIncrement()
		});
		updateCellIntent.putExtra("is_nullable", new boolean[] {
			selectedColumn.isNullable()
		});
		// action_type 0 together with row_id marks an update of an existing row; the result
		// returns under editFieldRequest and goes to table.updateRow.
		updateCellIntent.putExtra("action_type", 0);
		updateCellIntent.putExtra("row_id", table.getRowId(grid.getSelectedRow()));
		startActivityForResult(updateCellIntent, editFieldRequest);		
	}

	final void editRecord() {
		// The array is sized by the column count, but the copy loop runs over fieldNames.length,
		// so the two lengths must agree.
		String[] fieldData = new String[table.getColumns().size()];
		String[] recordValues = table.getRows().get(grid.getSelectedRow());
		for (int index = 0; index < fieldNames.length; index++) {
			fieldData[index] = recordValues[index];
		}
		// Uses the same request code as editField, so the result takes the same update path in
		// onActivityResult.
		Intent recordDialogIntent = new Intent(this, TableRecord.class);			
		recordDialogIntent.putExtra("field_names", fieldNames);
		recordDialogIntent.putExtra("field_values", fieldData);				
		recordDialogIntent.putExtra("auto_increment", autoIncrementFlags);
		recordDialogIntent.putExtra("is_nullable", nullableFlags);
		recordDialogIntent.putExtra("action_type", 0);
		recordDialogIntent.putExtra("row_id", table.getRowId(grid.getSelectedRow()));
		startActivityForResult(recordDialogIntent, editFieldRequest);
	}

	final void confirmDelete() {
		// The row is removed only by the positive-button listener; the negative button's listener
		// performs no action.
		AlertDialog.Builder adb = new AlertDialog.Builder(EditTable.this);
		LocaleUtils.parseLocaleId(this);
		adb.setTitle(new String(Strings.getConfirmDialogTitle()));
		LocaleUtils.parseLocaleId(this);
		adb.setMessage(new String(new byte[] { 68, 101, 108, 101, 116, 101, 32, 116, 104, 105, 115, 32, 114, 101, 99, 111, 114, 100, 63 }));
		LocaleUtils.parseLocaleId(this);
		adb.setPositiveButton(new String(
				Strings.getPositiveButtonLabel()),
				new TableDialogConfirmListener(this));
		LocaleUtils.parseLocaleId(this);
		adb.setNegativeButton(new String(
				Strings.getNegativeButtonLabel()),
				new TableNoOpClickListener(this)).create().show();
	}

	final void addRecord() {
		// fieldData stays all null, so TableRecord opens with empty fields. action_type 1 with no
		// row_id marks an insert.
		String[] fieldData = new String[table.getColumns().size()];
		Intent recordDialogIntent = new Intent(this, TableRecord.class);			
		recordDialogIntent.putExtra("field_names", fieldNames);
		recordDialogIntent.putExtra("field_values", fieldData);
		recordDialogIntent.putExtra("auto_increment", autoIncrementFlags);
		recordDialogIntent.putExtra("is_nullable", nullableFlags);
		recordDialogIntent.putExtra("action_type", 1);			
		startActivityForResult(recordDialogIntent, newRecordRequest);
	}

	final void copyRecord() {
		// Prefilled from the selected row like editRecord, but returned under copyRecordRequest
		// and saved with insertRow, so the source row is left unchanged.
		String[] fieldData = new String[table.getColumns().size()];
		String[] recordValues = 
			table.getRows().get(grid.getSelectedRow());
		for (int index = 0; index < fieldNames.length; index++) {
			fieldData[index] = recordValues[index];
		}
		Intent recordDialogIntent = new Intent(this, TableRecord.class);			
		recordDialogIntent.putExtra("field_names", fieldNames);
		recordDialogIntent.putExtra("field_values", fieldData);
		recordDialogIntent.putExtra("auto_increment", autoIncrementFlags);
		recordDialogIntent.putExtra("is_nullable", nullableFlags);
		recordDialogIntent.putExtra("action_type", 1);
		startActivityForResult(recordDialogIntent, copyRecordRequest);
	}
	@Override
	protected final void refreshAfterEdit() {
		// Rebuilds the menu when one exists, then sets the row items' visibility directly, because
		// populateOptionsMenu skips the rebuild when the selection state already matches the items
		// shown.
		if (optionsMenu != null) {
			populateOptionsMenu(optionsMenu);
		}
		if (editRecordItem != null) {
			editRecordItem.setVisible(editable && grid.getSelectedRow() != -1);	
		}
		if (deleteRecordItem != null) {
			deleteRecordItem.setVisible(editable && grid.getSelectedRow() != -1);	
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// Any result other than RESULT_OK is ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			// 20 is the settings screen started from menu item 3. A changed theme restarts the
			// activity through applyEditorTheme; otherwise only the stored grid scale is
			// reapplied.
			if (requestCode == 20) {
				ThemeStyle prevStyle = editorTheme;
				editorTheme = SQLiteEditor.loadTheme(this);
				if (editorTheme != prevStyle) {
					SQLiteEditor.applyTheme(this, editorTheme);
					this.applyEditorTheme(this);
				} else {
					// The scale is stored as a string, and with no stored value "1.0" parses to
					// 1.0f. parseFloat throws NumberFormatException on a non-numeric value.
					SharedPreferences settings = getPreferences(MODE_PRIVATE);
					String activeScaleValue = settings.getString(
							"grid_scale_factor", "1.0");
					float activeScaleFactor = Float
							.parseFloat(activeScaleValue);
					grid.setScale(activeScaleFactor);	
					grid.refresh();
				}
			} else {
				// Reads the edited field names and values together with the row_id that editField
				// or editRecord passed out.
				String[] newNames = intent.getStringArrayExtra("new_names");
				String[] newValues = intent.getStringArrayExtra("new_values");
				String rowId = intent.getStringExtra("row_id");
	
				switch (requestCode) {
				case editFieldRequest:
					// A null names array counts as no change, and no update is run.
					if (newNames == null) {
						LocaleUtils.parseLocaleId(this);
						Toast.makeText(
								this,
								new String(new byte[] { 78, 111, 32, 99, 104, 97, 110, 103, 101, 115, 32, 116, 111, 32, 115, 97, 118, 101 }),
								Toast.LENGTH_SHORT).show();
					} else {
						try {
							table.updateRow(rowId, newNames, newValues);
							LocaleUtils.parseLocaleId(this);
							Toast.makeText(
									this,
									new String(new byte[] { 82, 101, 99, 111, 114, 100, 32, 117, 112, 100, 97, 116, 101, 100 }),
									Toast.LENGTH_SHORT).show();
							grid.reload();
						} catch (SQLiteException se) {
							LocaleUtils.parseLocaleId(this);
							Toast.makeText(
									EditTable.this,
									new String(new byte[] { 85, 112, 100, 97, 116, 101, 32, 102, 97, 105, 108, 101, 100 })
											+ " - " + se.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					}
					break;
				// New and copied records share one insert path.
				case newRecordRequest:
					saveNewRecord(newNames, newValues);
					break;
				case copyRecordRequest:
					saveNewRecord(newNames, newValues);
					break;
				// Request codes not handled here are passed on to ViewTable.
				default:
					super.onActivityResult(requestCode, resultCode, intent);
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Long clicks on the grid are handled by TableLongClickListener.
		grid.setOnLongClickListener(new TableLongClickListener(this));
		// editable and both flag arrays are set only when table is non-null after super.onCreate.
		// Without a table the flags stay null and editable keeps its inherited value.
		if (table != null) {
			editable = table.isTable();
			autoIncrementFlags = new boolean[table.getColumns().size()];
			nullableFlags = new boolean[table.getColumns().size()];
			for (int index = 0; index < fieldNames.length; index++) {
				autoIncrementFlags[index] = table.getColumns().get(index).isAutoIncrement();
				nullableFlags[index] = table.getColumns().get(index).isNullable();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is stored for later rebuilds, and returning true lets it be shown.
		optionsMenu = menu;
		populateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case editFieldMenuId:
			editField();
			break;
		// The literal 3 is the settings item added last in populateOptionsMenu. It starts
		// Preferences under request code 20 and returns at once, bypassing super.
		case 3:
			startActivityForResult(
					new Intent(this, Preferences.class), 20);
			return true;	
		case editRecordMenuId:
			editRecord();
			break;
		case deleteMenuId:
			confirmDelete();
			break;
		case newRecordMenuId:
			addRecord();
			break;
		case copyRecordMenuId:
			copyRecord();
			break;
		case clearTableMenuId:
			// The confirmation text depends on table.hasFilter(); the clearing itself happens in
			// TableDialogActionListener.
			String alertString;
			if (table.hasFilter()) {
				LocaleUtils.parseLocaleId(this);
				alertString = new String(new byte[] { 68, 101, 108, 101, 116, 101, 32, 97, 108, 108, 32, 114, 101, 99, 111, 114, 100, 115, 32, 116, 104, 97, 116, 32, 109, 97, 116, 99, 104, 32, 116, 104, 101, 32, 102, 105, 108, 116, 101, 114, 63 });
			} else {
				LocaleUtils.parseLocaleId(this);
				alertString = new String(new byte[] { 68, 101, 108, 101, 116, 101, 32, 97, 108, 108, 32, 114, 101, 99, 111, 114, 100, 115, 32, 105, 110, 32, 116, 104, 105, 115, 32, 116, 97, 98, 108, 101, 63 });
			}			
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			LocaleUtils.parseLocaleId(this);
			adb.setTitle(new String(Strings.getConfirmDialogTitle()))
					.setMessage(alertString);
			LocaleUtils.parseLocaleId(this);
			adb.setPositiveButton(
					new String(Strings.getPositiveButtonLabel()),
					new TableDialogActionListener(this));
			LocaleUtils.parseLocaleId(this);
			adb.setNegativeButton(
							new String(Strings.getNegativeButtonLabel()),
							new TableDialogNoOpListener(this)).create()
					.show();
			break;
		}
		// Every case except settings also reaches the superclass, which handles inherited items
		// such as the filter actions.
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each findItem result is used without a null check. populateOptionsMenu adds all six of
		// these IDs on every rebuild, so they are present once it has run.
		super.onPrepareOptionsMenu(menu);
		MenuItem editFieldMenuItem = menu.findItem(editFieldMenuId);
		editFieldMenuItem.setVisible(editable && grid.getSelectedRow() != -1);
		MenuItem editRecordMenuItem = menu.findItem(editRecordMenuId);
		editRecordMenuItem.setVisible(editable && grid.getSelectedRow()!= -1);
		MenuItem deleteItem = menu.findItem(deleteMenuId);
		deleteItem.setVisible(editable && grid.getSelectedRow() != -1);
		MenuItem addRecordItem = menu.findItem(newRecordMenuId);
		addRecordItem.setVisible(editable);
		MenuItem copyRecordItem = menu.findItem(copyRecordMenuId);
		copyRecordItem.setVisible(editable && grid.getSelectedRow() != -1);
		MenuItem clearTableItem = menu.findItem(clearTableMenuId);
		clearTableItem.setVisible(editable);
		// With an active filter the clear item gets a different title from the default returned by
		// Strings.getClearTableMenuTitle().
		if (table != null && table.hasFilter()) {
			LocaleUtils.parseLocaleId(this);
			clearTableItem.setTitle(new String(new byte[] { 68, 101, 108, 101, 116, 101, 32, 102, 105, 108, 116, 101, 114, 101, 100 }));
		} else {
			LocaleUtils.parseLocaleId(this);
			clearTableItem.setTitle(new String(Strings
					.getClearTableMenuTitle()));
		}
		return true;
	}
	private void populateOptionsMenu(Menu menu) {
		// rowItemsShown reflects the last visibility set on editRecordItem. For example, no row
		// selected while the item is visible makes menuOutOfDate true, and so does a selected row
		// while the item is hidden. When the states match, the menu is kept unless it is empty.
		boolean rowSelectionEnabled = (grid != null) && (grid.getSelectedRow() != -1);
		boolean rowItemsShown = 
			(editRecordItem != null) && (editRecordItem.isVisible());
		// Rebuild the menu only when the row selection no longer matches the items shown
		boolean menuOutOfDate = 
			(rowItemsShown) ? (rowSelectionEnabled == false) : (rowSelectionEnabled);
		if (menuOutOfDate || menu.size() == 0) {
			menu.clear();
			// The API level comes from an integer resource rather than Build.VERSION. Icons and
			// action-bar placement are set only when it is 11 or higher.
			int apiVersion = getResources().getInteger(R.integer.api_level);
			// Inherited items from ViewTable are added only when no row is selected; with a
			// selection this method adds the filter and clear-filter items itself further down.
			if (rowSelectionEnabled == false) {
				super.onCreateOptionsMenu(menu);
			}
			boolean useLightAssets = (editorTheme == ThemeStyle.light);
			LocaleUtils.parseLocaleId(this);

			// editRecordItem, deleteRecordItem and newRecordItem are kept in fields for
			// refreshAfterEdit and for the staleness check at the top of this method.
			editRecordItem = menu.add(0, editRecordMenuId, 0, 
					new String(new byte[] { 69, 100, 105, 116, 32, 114, 101, 99, 111, 114, 100 }));
			if (apiVersion >= 11) {
				editRecordItem.setIcon((useLightAssets)
						? R.drawable.content_edit_light :
							R.drawable.content_edit);
				//Added in the backward compatibility package
				MenuItemCompat.setShowAsAction(editRecordItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
			}
			LocaleUtils.parseLocaleId(this);

			deleteRecordItem = menu.add(0, deleteMenuId, 0, 
					new String(new byte[] { 68, 101, 108, 101, 116, 101, 32, 114, 101, 99, 111, 114, 100 }));
			if (apiVersion >= 11) {
				deleteRecordItem.setIcon((useLightAssets)
						? R.drawable.content_discard_light :
							R.drawable.content_discard);
				//Added in the backward compatibility package
				MenuItemCompat.setShowAsAction(deleteRecordItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
			}
			LocaleUtils.parseLocaleId(this);

			newRecordItem = menu.add(0, newRecordMenuId, 0, 
					new String(new byte[] { 78, 101, 119, 32, 114, 101, 99, 111, 114, 100 }));
			if (apiVersion >= 11) {
				newRecordItem.setIcon((useLightAssets)
						? R.drawable.content_new_light :
							R.drawable.content_new);
				//Added in the backward compatibility package
				MenuItemCompat.setShowAsAction(newRecordItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
			}
			if (rowSelectionEnabled) {
				LocaleUtils.parseLocaleId(this);
				MenuItem searchMenuItem = menu.add(0, filterItemId, 0, new String(Strings.getSetFilterLabel()));
				if (apiVersion >= 11) {
					searchMenuItem.setIcon((useLightAssets)
							? R.drawable.action_search_light :
								R.drawable.action_search);
					//Added in the backward compatibility package
					MenuItemCompat.setShowAsAction(searchMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
				}
				LocaleUtils.parseLocaleId(this);
				menu.add(0, clearItemId, 0, new String(Strings.getClearFilterText()));
			}
			LocaleUtils.parseLocaleId(EditTable.this);
			menu.add(0, editFieldMenuId, 0, new String(new byte[] { 69, 100, 105, 116, 32, 102, 105, 101, 108, 100 }));
			LocaleUtils.parseLocaleId(this);
			menu.add(0, clearTableMenuId, 0, new String(Strings.getClearTableMenuTitle()));
			LocaleUtils.parseLocaleId(EditTable.this);
			menu.add(0, copyRecordMenuId, 0,
					new String(new byte[] { 67, 111, 112, 121, 32, 114, 101, 99, 111, 114, 100 }));
			
			LocaleUtils.parseLocaleId(this);
			// This settings item uses the literal ID 3 that onMenuItemSelected checks for.
			menu.add(0, 3, 0, new String(Strings.getSettingsTitle()));
		}
	}

	private void saveNewRecord(String[] newNames, String[] newValues) {
		try {		
			// On SQLiteException the grid is not reloaded, and the exception message is appended
			// to the failure toast.
			table.insertRow(newNames, newValues);
			LocaleUtils.parseLocaleId(this);
			Toast.makeText(EditTable.this, new String(new byte[] { 82, 101, 99, 111, 114, 100, 32, 97, 100, 100, 101, 100 }),
					Toast.LENGTH_SHORT).show();
			grid.reload();
		} catch (SQLiteException se) {
			LocaleUtils.parseLocaleId(this);
			Toast.makeText(
					EditTable.this,
					new String(new byte[] { 73, 110, 115, 101, 114, 116, 32, 102, 97, 105, 108, 101, 100 })
							+ " - " + se.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void applyEditorTheme(Activity activity) {
		// Honeycomb (API 11) and above use RecreatingScaleFactory and older versions use
		// NoOpScaleFactory; either one is asked to recreate the given activity.
		int apiVersion = android.os.Build.VERSION.SDK_INT;
		ScaleFactory scaleFactory;
		if (apiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			scaleFactory = new RecreatingScaleFactory();
		} else {
			scaleFactory = new NoOpScaleFactory();
		}
		scaleFactory.recreateActivity(activity);
	}
}
