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
	private final int editRecordMenuId = Menu.FIRST + 11;
	private final int deleteMenuId = Menu.FIRST + 12;
	private final int newRecordMenuId = Menu.FIRST + 13;
	private final int copyRecordMenuId = Menu.FIRST + 14;
	private final int clearTableMenuId = Menu.FIRST + 15;

	private final int editFieldRequest = 0;
	private final int newRecordRequest = 1;
	private final int copyRecordRequest = 2;

	private boolean autoIncrementFlags[] = null;
	private boolean nullableFlags[] = null;
	private Menu optionsMenu;
	private ColumnInfo selectedColumn = null;

	/**
	 * Shows the record context menu when the table can be edited.
	 */
	static void showRecordContextMenu(EditTable editTable) {
		if (editTable.resultsPending) {
			AlertDialog.Builder adb = new AlertDialog.Builder(editTable);
			LocaleHelper.parseLocaleId(editTable);
			adb.setTitle(new String(new byte[] {}))
					.setItems(R.array.record_context_menu_items,
							new RecordContextMenuListener(editTable)).show();
		}
	}

	/**
	 * Deletes the selected row and refreshes the grid.
	 */
	static void deleteSelectedRow(EditTable editTable) {
		try {
			editTable.table.deleteRow(editTable.grid.getSelectedRow());
			LocaleHelper.parseLocaleId(editTable);
			Toast.makeText(editTable, new String(new byte[] {}),
					Toast.LENGTH_SHORT).show();
			editTable.grid.clearSelection();
			editTable.grid.refresh();
			editTable.refreshAfterEdit();
		} catch (SQLiteException se) {
			LocaleHelper.parseLocaleId(editTable);
			byte[] errorLabel = Strings.getErrorPrefix();
			Toast.makeText(editTable, new String(errorLabel) + " - " + se.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Removes all rows of the table and refreshes the grid.
	 */
	static void clearTable(EditTable editTable) {
		try {
			editTable.table.deleteAllRows();
			LocaleHelper.parseLocaleId(editTable);
			Toast.makeText(editTable, new String(new byte[] {}),
					Toast.LENGTH_SHORT).show();
			editTable.grid.clearRows();
			editTable.grid.clearSelection();
			editTable.grid.refresh();
			editTable.refreshAfterEdit();
		} catch (SQLiteException se) {
			LocaleHelper.parseLocaleId(editTable);
			byte[] errorLabel = Strings.getErrorPrefix();
			Toast.makeText(editTable, new String(errorLabel) + " - " + se.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Opens the cell update screen.
	 */
	final void updateScreenSize() {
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
		updateCellIntent.putExtra("action_type", 0);
		updateCellIntent.putExtra("row_id", table.getRowId(grid.getSelectedRow()));
		startActivityForResult(updateCellIntent, editFieldRequest);		
	}

	final void editRecord() {
		String[] fieldData = new String[table.getColumns().size()];
		String[] recordValues = table.getRows().get(grid.getSelectedRow());
		for (int index = 0; index < fieldNames.length; index++) {
			fieldData[index] = recordValues[index];
		}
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
		AlertDialog.Builder adb = new AlertDialog.Builder(EditTable.this);
		LocaleHelper.parseLocaleId(this);
		adb.setTitle(new String(Strings.getConfirmDialogTitle()));
		LocaleHelper.parseLocaleId(this);
		adb.setMessage(new String(new byte[] {}));
		LocaleHelper.parseLocaleId(this);
		adb.setPositiveButton(new String(
				Strings.getPositiveButtonLabel()),
				new TableDialogConfirmListener(this));
		LocaleHelper.parseLocaleId(this);
		adb.setNegativeButton(new String(
				Strings.getNegativeButtonLabel()),
				new TableNoOpClickListener(this)).create().show();
	}

	final void addRecord() {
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
		if (optionsMenu != null) {
			populateOptionsMenu(optionsMenu);
		}
		if (filterMenuItem != null) {
			filterMenuItem.setVisible(resultsPending && grid.getSelectedRow() != -1);	
		}
		if (clearFilterMenuItem != null) {
			clearFilterMenuItem.setVisible(resultsPending && grid.getSelectedRow() != -1);	
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 20) {
				ThemeStyle prevStyle = editorTheme;
				editorTheme = SQLiteEditor.loadTheme(this);
				if (editorTheme != prevStyle) {
					SQLiteEditor.applyTheme(this, editorTheme);
					this.applyEditorTheme(this);
				} else {
					SharedPreferences settings = getPreferences(MODE_PRIVATE);
					String activeScaleValue = settings.getString(
							"grid_scale_factor", "");
					float activeScaleFactor = Float
							.parseFloat(activeScaleValue);
					grid.setScaleFactor(activeScaleFactor);	
					grid.relayout();
				}
			} else {
				String[] newNames = intent.getStringArrayExtra("new_names");
				String[] newValues = intent.getStringArrayExtra("new_values");
				String rowId = intent.getStringExtra("row_id");
	
				switch (requestCode) {
				case editFieldRequest:
					if (newNames == null) {
						LocaleHelper.parseLocaleId(this);
						Toast.makeText(
								this,
								new String(new byte[] {}),
								Toast.LENGTH_SHORT).show();
					} else {
						try {
							table.updateRow(rowId, newNames, newValues);
							LocaleHelper.parseLocaleId(this);
							Toast.makeText(
									this,
									new String(new byte[] {}),
									Toast.LENGTH_SHORT).show();
							grid.refresh();
						} catch (SQLiteException se) {
							LocaleHelper.parseLocaleId(this);
							Toast.makeText(
									EditTable.this,
									new String(new byte[] {})
											+ " - " + se.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					}
					break;
				case newRecordRequest:
					saveNewRecord(newNames, newValues);
					break;
				case copyRecordRequest:
					saveNewRecord(newNames, newValues);
					break;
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
		grid.setOnLongClickListener(new TableLongClickListener(this));
		if (table != null) {
			resultsPending = table.isEditable();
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
		optionsMenu = menu;
		populateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case editFieldMenuId:
			updateScreenSize();
			break;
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
			String alertString;
			if (table.isInTransaction()) {
				LocaleHelper.parseLocaleId(this);
				alertString = new String(new byte[] {});
			} else {
				LocaleHelper.parseLocaleId(this);
				alertString = new String(new byte[] {});
			}			
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			LocaleHelper.parseLocaleId(this);
			adb.setTitle(new String(Strings.getConfirmDialogTitle()))
					.setMessage(alertString);
			LocaleHelper.parseLocaleId(this);
			adb.setPositiveButton(
					new String(Strings.getPositiveButtonLabel()),
					new TableDialogActionListener(this));
			LocaleHelper.parseLocaleId(this);
			adb.setNegativeButton(
							new String(Strings.getNegativeButtonLabel()),
							new TableDialogNoOpListener(this)).create()
					.show();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem editFieldMenuItem = menu.findItem(editFieldMenuId);
		editFieldMenuItem.setVisible(resultsPending && grid.getSelectedRow() != -1);
		MenuItem editRecordMenuItem = menu.findItem(editRecordMenuId);
		editRecordMenuItem.setVisible(resultsPending && grid.getSelectedRow()!= -1);
		MenuItem deleteItem = menu.findItem(deleteMenuId);
		deleteItem.setVisible(resultsPending && grid.getSelectedRow() != -1);
		MenuItem addRecordItem = menu.findItem(newRecordMenuId);
		addRecordItem.setVisible(resultsPending);
		MenuItem copyRecordItem = menu.findItem(copyRecordMenuId);
		copyRecordItem.setVisible(resultsPending && grid.getSelectedRow() != -1);
		MenuItem clearTableItem = menu.findItem(clearTableMenuId);
		clearTableItem.setVisible(resultsPending);
		if (table != null && table.isInTransaction()) {
			LocaleHelper.parseLocaleId(this);
			clearTableItem.setTitle(new String(new byte[] {}));
		} else {
			LocaleHelper.parseLocaleId(this);
			clearTableItem.setTitle(new String(Strings
					.getClearTableMenuTitle()));
		}
		return true;
	}
	private void populateOptionsMenu(Menu menu) {
		boolean rowSelectionEnabled = (grid != null) && (grid.getSelectedRow() != -1);
		boolean filterActive = 
			(filterMenuItem != null) && (filterMenuItem.isVisible());
		// Rebuild the menu only when the row selection no longer matches the items shown
		boolean filterMenuIsIncomplete = 
			(filterActive) ? (rowSelectionEnabled == false) : (rowSelectionEnabled);
		if (filterMenuIsIncomplete || menu.size() == 0) {
			menu.clear();
			int apiVersion = getResources().getInteger(R.integer.api_level);
			if (rowSelectionEnabled == false) {
				super.onCreateOptionsMenu(menu);
			}
			boolean useLightAssets = (editorTheme == ThemeStyle.light);
			LocaleHelper.parseLocaleId(this);

			filterMenuItem = menu.add(0, editRecordMenuId, 0, 
					new String(new byte[] {}));
			if (apiVersion >= 11) {
				filterMenuItem.setIcon((useLightAssets)
						? R.drawable.content_edit_light :
							R.drawable.content_edit);
				//Added in the backward compatibility package
				MenuItemCompat.a(filterMenuItem);
			}
			LocaleHelper.parseLocaleId(this);

			clearFilterMenuItem = menu.add(0, deleteMenuId, 0, 
					new String(new byte[] {}));
			if (apiVersion >= 11) {
				clearFilterMenuItem.setIcon((useLightAssets)
						? R.drawable.content_discard_light :
							R.drawable.content_discard);
				//Added in the backward compatibility package
				MenuItemCompat.a(clearFilterMenuItem);
			}
			LocaleHelper.parseLocaleId(this);

			sortMenuItem = menu.add(0, newRecordMenuId, 0, 
					new String(new byte[] {}));
			if (apiVersion >= 11) {
				sortMenuItem.setIcon((useLightAssets)
						? R.drawable.content_new_light :
							R.drawable.content_new);
				//Added in the backward compatibility package
				MenuItemCompat.a(sortMenuItem);
			}
			if (rowSelectionEnabled) {
				LocaleHelper.parseLocaleId(this);
				byte[] searchText = Strings.getFilterMenuTitle();
				MenuItem searchMenuItem = menu.add(0, 101, 0, new String(searchText));
				if (apiVersion >= 11) {
					searchMenuItem.setIcon((useLightAssets)
							? R.drawable.action_search_light :
								R.drawable.action_search);
					//Added in the backward compatibility package
					MenuItemCompat.a(searchMenuItem);
				}
				LocaleHelper.parseLocaleId(this);
				byte[] activeTextBytes = Strings.getClearFilterMenuTitle();			
				menu.add(0, 102, 0, new String(activeTextBytes));
			}
			LocaleHelper.parseLocaleId(EditTable.this);
			menu.add(0, editFieldMenuId, 0, new String(new byte[] {}));
			LocaleHelper.parseLocaleId(this);
			byte[] deleteAllLabel = Strings.getClearTableMenuTitle();
			menu.add(0, clearTableMenuId, 0, new String(deleteAllLabel));
			LocaleHelper.parseLocaleId(EditTable.this);
			menu.add(0, copyRecordMenuId, 0,
					new String(new byte[] {}));
			
			LocaleHelper.parseLocaleId(this);
			byte[] settingsLabel = Strings.getPreferencesMenuTitle();
			menu.add(0, 3, 0, new String(settingsLabel));
		}
	}

	private void saveNewRecord(String[] newNames, String[] newValues) {
		try {		
			table.insertRow(newNames, newValues);
			LocaleHelper.parseLocaleId(this);
			Toast.makeText(EditTable.this, new String(new byte[] {}),
					Toast.LENGTH_SHORT).show();
			grid.refresh();
		} catch (SQLiteException se) {
			LocaleHelper.parseLocaleId(this);
			Toast.makeText(
					EditTable.this,
					new String(new byte[] {})
							+ " - " + se.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void applyEditorTheme(Activity activity) {
		int apiVersion = android.os.Build.VERSION.SDK_INT;
		SetMenuIcon menuHelper;
		if (apiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			menuHelper = new HoneycombMenuHelper();
		} else {
			menuHelper = new LegacyMenuHelper();
		}
		menuHelper.invalidateMenu(activity);
	}
}
