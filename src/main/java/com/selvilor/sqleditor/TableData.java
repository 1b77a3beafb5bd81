package com.selvilor.sqleditor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Information about a specific table in a database.
 */
public final class TableData implements Serializable {
	/** Information about the database file. */
	final DatabaseFile databaseInfo;

	/** Information about each of the columns of data */
	private ArrayList<ColumnInfo> columns;

	/** The rows in the table */
	private ArrayList<String[]> rows;

	/** True if the table has been filtered; false if not */
	private boolean filterActive;

	/** If a particular column has been filtered, the column name */
	private String filterColumn;

	/** The value to filter by. */
	private String filterValue;

	/** True if all rows have been loaded; false if there are more that can be loaded. */
	private boolean endReached;

	/** The name of the table. */
	private String tableName;

	/** The SQL used to create the table */
	private String createSql;

	/** The type of object, such as a table or a view */
	private String tableType;

	/** Whether the loading of data has been cancelled. */
	private boolean cancelled;

	/**
	 * Initializes a new instance of the TableData class.
	 * 
	 * @param databaseInfo Information about the database
	 * @param tableName Name of the table
	 * @param createSql The SQL used to create the table
	 * @param tableType The type of object, such as a table or a view
	 */
	public TableData(final DatabaseFile databaseInfo, final String tableName, final String createSql,
			final String tableType) {
		this.databaseInfo = databaseInfo;

		this.columns = new ArrayList();
		this.rows = new ArrayList();

		this.filterActive = false;
		this.filterColumn = null;
		this.filterValue = null;
		this.endReached = false;
		this.cancelled = false;

		this.tableName = tableName;
		this.createSql = createSql;
		this.tableType = tableType;

		parseColumns(createSql);
	}

	private SQLiteDatabase openDatabase(final String filename, final int openFlags) {
		if (databaseInfo.hasAndroidMetadata)
			return SQLiteDatabase.openDatabase(filename, null, openFlags);
		else
			return SQLiteDatabase.openDatabase(filename, null, openFlags | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	/**
	 * Parses the columns for the specified table.
	 * 
	 * @param createSql The SQL used to create the table.
	 */
	private void parseColumns(String createSql) {
		SQLiteDatabase db = null;
		Cursor c = null;
		int[] indexes = null;

		String[] columnNames = null;

		try {
			db = openDatabase(databaseInfo.getOpenPath(), SQLiteDatabase.OPEN_READONLY);

			// Query without returning any rows, just to get the column names
			c = db.query(quoteIdentifier(this.tableName), null, "1=2", null, null, null, null);

			// We need to walk through and find each of these sequentially
			columnNames = c.getColumnNames();
			indexes = new int[columnNames.length];
		}
		catch (SQLiteException e) {
			throw e;
		}
		finally {
			if (c != null && !c.isClosed()) {
				try {
					c.close();
				}
				catch (Exception e) {
				}
			}

			if (db != null && db.isOpen()) {
				try {
					db.close();
				}
				catch (Exception e) {
				}
			}
		}

		// Parse up the input SQL
		if (tableType.compareToIgnoreCase("table") == 0) {

			int startPos = 0;

			String pattern = String.format(
					"(?xsi)\\bcreate\\b.*?\\btable.*?((\\b\\w*\\b)|(\"%s\")|('%s')|(`%s`)|(\\[%s\\])).*?\\(",
					Pattern.quote(tableName), Pattern.quote(tableName), Pattern.quote(tableName), Pattern.quote(tableName));

			Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);
			Matcher m = p.matcher(createSql);

			boolean found = m.find();
			if (found) {
				startPos = m.end() - 1;
				int arrIdx = 0;

				for (String s : columnNames) {

					s = Pattern.quote(s);

					pattern = "(?xsi)((\\b" + s + "\\b)|(\"" + s + "\")|('" + s + "')|(`" + s + "`)|(\\[" + s + "\\]))";
					p = Pattern.compile(pattern, Pattern.DOTALL | Pattern.UNICODE_CASE);
					Matcher m2 = p.matcher(createSql);

					found = m2.find(startPos);
					if (found) {
						indexes[arrIdx++] = m2.start();
						startPos = m2.end();
					}
					else {
						break;
					}
				}

				// Only use the column definitions if every column was found
				if (found) {
					for (int idx = 0; idx < indexes.length; idx++) {
						int start = 0;
						int end = 0;
						String colDef = null;

						start = indexes[idx];
						if (idx + 1 < indexes.length) {
							end = indexes[idx + 1];
							colDef = createSql.substring(start, end);
							int lastComma = colDef.lastIndexOf(',');
							if (lastComma != -1) {
								colDef = colDef.substring(0, lastComma);
							}
						}
						else {
							colDef = createSql.substring(start, createSql.length() - 1);
						}

						columns.add(new ColumnInfo(this.databaseInfo, columnNames[idx], colDef));
					}
				}
				else {
					for (String s : columnNames) {
						this.columns.add(new ColumnInfo(this.databaseInfo, s, null));
					}
				}

			}
			else {
				for (String s : columnNames) {
					this.columns.add(new ColumnInfo(this.databaseInfo, s, null));
				}
			}
		}
		else {
			// Just add columns with no schema info
			for (String s : columnNames) {
				this.columns.add(new ColumnInfo(this.databaseInfo, s, null));
			}
		}
	}

	/**
	 * Executes non-query SQL on the database.
	 * 
	 * @param query The SQL query to run.
	 * @return true if the query executed successfully; throws an error otherwise
	 */
	private boolean execute(final String query) {
		boolean succeeded = false;
		SQLiteDatabase db = null;

		try {
			if (!this.databaseInfo.directAccess)
				SQLiteEditor.shell.tryCommand(this.databaseInfo.makeWriteableCmd);

			db = openDatabase(this.databaseInfo.getOpenPath(), SQLiteDatabase.OPEN_READWRITE);
			db.setLockingEnabled(true);
			db.execSQL(query);
			succeeded = true;
		}
		catch (SQLiteException e) {
			throw e;
		}
		finally {
			if (db != null && db.isOpen()) {
				try {
					db.close();

					// Write a temporary copy back only after a successful change
					if (succeeded && this.databaseInfo.tempPath != null)
						this.databaseInfo.writeBackTempCopy();
				}
				catch (Exception e) {
				}
			}

			if (!this.databaseInfo.directAccess)
				SQLiteEditor.shell.tryCommand(this.databaseInfo.restorePermissionsCmd);
		}
		return succeeded;
	}

	/**
	 * Puts quotes around an identifier, doubling any quotes it contains.
	 */
	private static String quoteIdentifier(String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}

	/**
	 * Returns the filter clause, or null if none is set.
	 * 
	 * @return the filter clause, or null if none is set.
	 */
	private String buildFilterClause() {
		String result = null;
		if (this.filterActive) {
			StringBuilder filterText = new StringBuilder();
			// Double single quotes so the value stays inside the string literal
			String escapedValue = this.filterValue != null ? this.filterValue.replace("'", "''") : null;
			if (this.filterColumn != null) {
				filterText.append(quoteIdentifier(this.filterColumn));
				filterText.append(" LIKE '%");
				filterText.append(escapedValue);
				filterText.append("%'");
			}
			else {
				for (int idx = 0; idx < this.columns.size(); idx++) {
					if (idx > 0)
						filterText.append(" OR ");
					filterText.append(quoteIdentifier(this.columns.get(idx).getName()));
					filterText.append(" LIKE '%");
					filterText.append(escapedValue);
					filterText.append("%'");
				}
			}
			result = filterText.toString();
		}
		return result;
	}

	/**
	 * Gets the row id of a row.
	 * 
	 * @param rowNumber The row number whose row id is desired.
	 * @return The row id, or "-1" if the row id is not found.
	 */
	public final String getRowId(int rowNumber) {
		String result;
		if (rowNumber < rows.size()) {
			// ROWID is the last column
			String[] cols = rows.get(rowNumber);
			result = cols[cols.length - 1];
		}
		else {
			result = "-1";
		}
		return result;
	}

	/**
	 * Loads row data from the device.
	 */
	public final void loadRows(final DataGrid grid, final int sortColumn, final boolean sortAscending) {
		SQLiteDatabase db = null;
		Cursor c = null;
		int nextMod = 100;

		this.cancelled = false;
		this.rows = new ArrayList();

		Runtime rt = Runtime.getRuntime();
		rt.gc();

		try {
			if (!this.databaseInfo.directAccess)
				SQLiteEditor.shell.tryCommand(this.databaseInfo.makeWriteableCmd);

			db = openDatabase(this.databaseInfo.getOpenPath(), SQLiteDatabase.OPEN_READONLY);

			String[] columnNames = new String[this.columns.size() + 1];
			for (int idx = 0; idx < this.columns.size(); idx++) {
				columnNames[idx] = quoteIdentifier(this.columns.get(idx).getName());
			}
			columnNames[this.columns.size()] = "_ROWID_";

			String selectClause = null;

			if (this.filterActive)
				selectClause = buildFilterClause();

			String orderByClause = null;
			if (sortColumn >= 0) {
				orderByClause = Integer.toString(sortColumn) + (sortAscending ? "" : " desc");
			}

			c = db.query(quoteIdentifier(this.tableName), columnNames, selectClause, null, null, null, orderByClause);
			c.moveToFirst();

			long memUsed;
			while (!this.cancelled && !c.isAfterLast()) {
				if (rows.size() >= DatabaseFile.maxRecords)
					break;

				String[] currentRow = new String[this.columns.size() + 1];

				// Read each column in the current row
				for (int i = 0; i <= this.columns.size(); i++) {
					try {
						if (c.isNull(i))
							currentRow[i] = null;
						else
							currentRow[i] = c.getString(i);
					}
					catch (Exception e) {
						currentRow[i] = "(data)";
					}
				}

				// Add this row to the list of rows
				this.rows.add(currentRow);

				// Report progress after the first 100 rows, then every 1000 rows
				if (grid != null && rows.size() % nextMod == 0) {
					grid.appendRows(new String[] { String.format("Reading record %,d", rows.size()) }, rows.size());
					nextMod = 1000;
				}

				c.moveToNext();

				// Stop once 80% or more of the maximum heap is in use
				memUsed = (rt.totalMemory() - rt.freeMemory()) * 100 / rt.maxMemory();
				if (memUsed >= 80) {
					throw new OutOfMemoryError();
				}
			}

			this.endReached = c.isAfterLast();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (c != null && !c.isClosed()) {
				try {
					c.close();
				}
				catch (Exception e) {
				}
			}

			if (db != null && db.isOpen()) {
				try {
					db.close();
				}
				catch (Exception e) {
				}
			}

			if (!this.databaseInfo.directAccess)
				SQLiteEditor.shell.tryCommand(this.databaseInfo.restorePermissionsCmd);
		}
	}

	/**
	 * Sets the filtering to execute on the table.
	 * 
	 * @param column The name of the column to filter on. If null, searches all columns.
	 * @param text The text to search for.
	 */
	public final void setFilter(String column, String text) {
		this.filterColumn = column;
		this.filterValue = text;
		this.filterActive = true;
	}

	/**
	 * Gets whether the filter is active.
	 * 
	 * @return true if the filter is active; false otherwise
	 */
	public final boolean hasFilter() {
		return this.filterActive;
	}

	/**
	 * Updates a row.
	 * 
	 * @param rowId Previous rowid of the row to update.
	 * @param columns The names of the columns to set.
	 * @param columnValues The new column values to set.
	 * @return true; throws an error otherwise
	 */
	public final boolean updateRow(String rowId, final String[] columns, final String[] columnValues) {
		boolean succeeded = false;
		SQLiteDatabase db = null;

		try {
			if (!this.databaseInfo.directAccess)
				SQLiteEditor.shell.tryCommand(this.databaseInfo.makeWriteableCmd);

			db = openDatabase(this.databaseInfo.getOpenPath(), SQLiteDatabase.OPEN_READWRITE);
			db.setLockingEnabled(true);
			db.beginTransaction();

			ContentValues values = new ContentValues(columns.length);
			for (int idx = 0; idx < columns.length; idx++) {
				values.put(quoteIdentifier(columns[idx]), columnValues[idx]);
			}

			if (db.update(quoteIdentifier(this.tableName), values, "_ROWID_=?", new String[] { rowId }) == 1)
				db.setTransactionSuccessful();
			succeeded = true;
		}
		catch (SQLiteException e) {
			throw e;
		}
		finally {
			if (db != null && db.isOpen()) {
				try {
					db.endTransaction();
					db.close();

					// Write a temporary copy back only after a successful change
					if (succeeded && this.databaseInfo.tempPath != null)
						this.databaseInfo.writeBackTempCopy();
				}
				catch (Exception e) {
				}
			}

			if (!this.databaseInfo.directAccess)
				SQLiteEditor.shell.tryCommand(this.databaseInfo.restorePermissionsCmd);
		}
		return succeeded;
	}

	/**
	 * Inserts a row into the table.
	 * 
	 * @param columns The names of the columns to set.
	 * @param columnValues The new column values to set.
	 * @return true if the insert succeeded; throws an error otherwise
	 */
	public final boolean insertRow(String[] columns, String[] columnValues) {
		boolean succeeded = true;
		try {
			String sql;

			if (columns != null && columnValues != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("INSERT INTO " + quoteIdentifier(this.tableName) + " (");

				for (int i = 0; i < columns.length; i++) {
					if (i != 0)
						sb.append(',');
					sb.append(quoteIdentifier(columns[i]));
				}

				sb.append(") VALUES(");
				for (int i = 0; i < columnValues.length; i++) {
					if (i != 0)
						sb.append(",");
					sb.append("'");
					sb.append(columnValues[i].replace("'", "''"));
					sb.append("'");
				}
				sb.append(')');
				sql = sb.toString();
			}
			else {
				sql = "INSERT INTO " + quoteIdentifier(this.tableName) + " DEFAULT VALUES";
			}

			execute(sql);
		}
		catch (SQLiteException e) {
			throw e;
		}
		return succeeded;
	}

	/**
	 * Gets the column the rows are filtered by.
	 * 
	 * @return The column the rows are filtered by, or null if not set.
	 */
	public final String getFilterColumn() {
		return this.filterColumn;
	}

	/**
	 * Deletes a row from the table.
	 * 
	 * @param row The zero-based row index of the row to delete.
	 */
	public final boolean deleteRow(int row) {
		boolean succeeded = false;
		SQLiteDatabase db = null;

		try {
			if (!this.databaseInfo.directAccess)
				SQLiteEditor.shell.tryCommand(this.databaseInfo.makeWriteableCmd);

			db = openDatabase(this.databaseInfo.getOpenPath(), SQLiteDatabase.OPEN_READWRITE);
			db.setLockingEnabled(true);

			String tableName = quoteIdentifier(this.tableName);
			String whereClause;
			String[] whereArgs = null;

			// ROWID is the last column
			if (this.rows.size() > row) {
				String[] colValues = this.rows.get(row);
				whereClause = "_ROWID_ = ?";
				whereArgs = new String[] { colValues[colValues.length - 1] };
			}
			else {
				whereClause = "_ROWID_ = -1";
			}

			db.delete(tableName, whereClause, whereArgs);
			succeeded = true;
		}
		catch (SQLiteException e) {
			throw e;
		}
		finally {
			if (db != null && db.isOpen()) {
				try {
					db.close();

					// Write a temporary copy back only after a successful change
					if (succeeded && this.databaseInfo.tempPath != null)
						this.databaseInfo.writeBackTempCopy();
				}
				catch (Exception e) {
				}
			}

			if (!this.databaseInfo.directAccess)
				SQLiteEditor.shell.tryCommand(this.databaseInfo.restorePermissionsCmd);
		}
		return succeeded;
	}

	/**
	 * Gets the value of the filter to use on the column.
	 * 
	 * @return The value of the filter to use on the column.
	 */
	public final String getFilterValue() {
		return this.filterValue;
	}

	/**
	 * Gets the name of the table.
	 * 
	 * @return the name of the table.
	 */
	public final String getTableName() {
		return this.tableName;
	}

	/**
	 * Gets the collection of columns in the table.
	 * 
	 * @return columns
	 */
	public final ArrayList<ColumnInfo> getColumns() {
		return this.columns;
	}

	/**
	 * Gets whether all the rows have been loaded or not.
	 * 
	 * @return true if all rows have been loaded, false otherwise
	 */
	public final boolean isEndReached() {
		return this.endReached;
	}

	/**
	 * Clears the filter set on the table.
	 */
	public final void clearFilter() {
		this.filterColumn = null;
		this.filterValue = null;
		this.filterActive = false;
	}

	/**
	 * Cancels loading of the rows.
	 */
	public final void cancel() {
		this.cancelled = true;
	}

	/**
	 * Gets whether loading of the rows has been cancelled.
	 * 
	 * @return cancelled
	 */
	public final boolean isCancelled() {
		return this.cancelled;
	}

	/**
	 * Gets the rows of the table.
	 * 
	 * @return the rows of the table.
	 */
	public final ArrayList<String[]> getRows() {
		return this.rows;
	}

	/**
	 * Delete all rows in the table that match the filter, if one is set.
	 * 
	 * @return true if the table was cleared; throws an error otherwise
	 */
	public final boolean deleteAll() {

		boolean succeeded = false;
		SQLiteDatabase db = null;

		try {
			if (!this.databaseInfo.directAccess)
				SQLiteEditor.shell.tryCommand(this.databaseInfo.makeWriteableCmd);

			db = openDatabase(this.databaseInfo.getOpenPath(), SQLiteDatabase.OPEN_READWRITE);
			db.setLockingEnabled(true);
			db.delete(quoteIdentifier(this.tableName), buildFilterClause(), null);
			succeeded = true;
		}
		catch (SQLiteException e) {
			throw e;
		}
		finally {
			if (db != null && db.isOpen()) {
				try {
					db.close();

					// Write a temporary copy back only after a successful change
					if (succeeded && this.databaseInfo.tempPath != null)
						this.databaseInfo.writeBackTempCopy();
				}
				catch (Exception e) {
				}
			}

			if (!this.databaseInfo.directAccess)
				SQLiteEditor.shell.tryCommand(this.databaseInfo.restorePermissionsCmd);
		}
		return succeeded;
	}

	/**
	 * Gets whether the object is a table or a view.
	 * 
	 * @return true if the object is a table, false otherwise.
	 */
	public final boolean isTable() {
		return (this.tableType.compareToIgnoreCase("table") == 0);
	}
}
