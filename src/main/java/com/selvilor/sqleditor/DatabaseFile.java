/*
 * Opens a SQLite file, possibly with root shell help, and records each table and view as a
 * TableData entry, noting whether android_metadata exists. Unless access is direct, the
 * constructor runs the make-writeable command first and the restore command in finally. Opening
 * tries read-only, then read-write, then a copy made by createTempCopy in the app's files
 * directory. getOpenPath picks the copy once tempPath is set, and writeBackTempCopy pushes the
 * copy and its companion files back with cat.
 */
package com.selvilor.sqleditor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public final class DatabaseFile implements Serializable 
{
	private final String logTag = "Database";
	private ArrayList<TableData> tables = new ArrayList<TableData>();
	String tempPath;
	String dbPath, makeWriteableCmd;
	String restorePermissionsCmd;
	boolean directAccess;
	boolean hasAndroidMetadata = false;
	private Context context;
	
	public static int maxRecords;

	public DatabaseFile(final String path, final String makeWriteable, final String restorePermissions, Context ctx) throws IOException
	{
		context = ctx;
		dbPath = path;
		makeWriteableCmd = makeWriteable;
		restorePermissionsCmd = restorePermissions;
		// Direct only when the path is not under /sdcard and both commands are the same string;
		// then no shell commands run.
		directAccess = (!path.startsWith("/sdcard") && makeWriteable.equals(restorePermissions));
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			if (SQLiteEditor.shell == null)
				SQLiteEditor.ensureShell();
			
			if (!directAccess)
				SQLiteEditor.shell.tryCommand(makeWriteable);
			

			try
			{
				// The flags are distinct bits, so adding them equals OR-ing them.
				db = SQLiteDatabase.openDatabase(getOpenPath(), null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			catch (SQLiteException e)
			{
				try
				{
					db = SQLiteDatabase.openDatabase(getOpenPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				catch (SQLiteException e2)
				{
					// A non-null tempPath means a copy was already made, so the error is rethrown
					// instead of copying again.
					if (tempPath != null)
						throw e2;
					tempPath = createTempCopy();
					db = SQLiteDatabase.openDatabase(getOpenPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
			}
			
			try
			{
				// With null columns, sqlite_master rows give type at 0, name at 1 and sql at 4;
				// rows are limited to tables and views and sorted by name.
				cursor = db.query("sqlite_master", null, "type in('table','view')", null, null, null, "name");
			}
			catch (SQLiteException e)
			{
				// A file that opens but cannot be queried also falls back to a copy; the first
				// handle is closed before reopening.
				if (tempPath != null)
					throw e;
		
				tempPath = createTempCopy();
				db.close();
				db = SQLiteDatabase.openDatabase(getOpenPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				cursor = db.query("sqlite_master", null, "type in('table','view')", null, null, null, "name");
			}

			cursor.moveToFirst();
			// This pass only sets the flag and may stop early; the second pass rewinds and builds
			// every entry.
			while(!cursor.isAfterLast())
			{
				String s = cursor.getString(1);
				if (s.equals("android_metadata"))
				{
					hasAndroidMetadata = true;
					break;
				}
				cursor.moveToNext();
			}
			
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				tables.add(new TableData(this, cursor.getString(1), cursor.getString(4), cursor.getString(0)));
				cursor.moveToNext();
			}
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				try
				{
					cursor.close();
				}
				catch (Exception ex2)
				{
				}
			}
	
			if (db != null && db.isOpen())
			{
				try
				{
					db.close();
				}
				catch (Exception ex)
				{
				}
			}

			// Runs even when opening failed, so permissions are restored on every path.
			if (!directAccess)
				SQLiteEditor.shell.tryCommand(restorePermissions);
		}
	}
	
	/**
	 * Returns the path to open an SQLite database on; this is either a temporary copy or the original DB path
	 */
	final String getOpenPath()
	{
		if (tempPath != null)
			return tempPath;
		else
			return dbPath;
	}

	final private String UnableToOpenMessage = "unable to open database file (code 14):";
	
	private String createTempCopy() throws IOException
	{
		// We can't open the database directly
		// We will attempt to copy it into the app's files directory and then open the copy
		String path = context.getFilesDir().getAbsolutePath();
		
		// The fixed name means each copy replaces the previous one.
		File tempFile = new File(path, "tempDbFile");
		tempFile.createNewFile();
		
		SQLiteEditor.ensureShell();
		String cmd = "rm \"";
		// The trailing * outside the quotes is a glob, so companion files left by an earlier copy
		// are also removed.
		cmd = cmd + tempFile.getAbsolutePath() + "\"*";
		SQLiteEditor.shell.tryCommand(cmd);

		// Copy database file
		if (tempFile.createNewFile())
		{
			// Set before the copy so getOpenPath points at the copy from here on.
			tempPath = tempFile.getAbsolutePath();
			cmd = "cat \"";
			cmd += escapeForShell(dbPath) + "\" > \"" + tempPath + "\"";
			SQLiteEditor.shell.tryCommand(cmd);
			
			// Copy journal file
			File temp = new File(path, "tempDbFile" + "-journal");
			// The empty companion is created first so that cat overwrites it; a missing source
			// leaves it empty.
			if (temp.createNewFile())
			{
				cmd = "cat \"";
				cmd += escapeForShell(dbPath) + "-journal\" > \"" + tempPath + "-journal\"";
				SQLiteEditor.shell.tryCommand(cmd);

				// Delete the empty file in case the file didn't get overwritten
				if (temp.exists() && temp.length() == 0)
				{
					temp.delete();
				}
			}
		
			temp = new File(path, "tempDbFile" + "-wal");
			if (temp.createNewFile())
			{
				cmd = "cat \"";
				cmd += escapeForShell(dbPath) + "-wal\" > \"" + tempPath + "-wal\"";
				SQLiteEditor.shell.tryCommand(cmd);

				// Delete the empty file in case the file didn't get overwritten
				if (temp.exists() && temp.length() == 0)
				{
					temp.delete();
				}
			}
		
			temp = new File(path, "tempDbFile" + "-shm");
			if (temp.createNewFile())
			{
				cmd = "cat \"";
				cmd += escapeForShell(dbPath) + "-shm\" > \"" + tempPath + "-shm\"";
				SQLiteEditor.shell.tryCommand(cmd);

				// Delete the empty file in case the file didn't get overwritten
				if (temp.exists() && temp.length() == 0)
				{
					temp.delete();
				}
			}
		}
		return tempPath;
	}

	// Copies the temporary copy and its companion files back over the original database
	final void writeBackTempCopy()
	{
		// Does nothing when no copy was made; only companion files that exist are written back.
		if (tempPath != null)
		{
			SQLiteEditor.ensureShell();
			if (new File(tempPath).exists())
			{
				String cmd = "cat \"" + tempPath + "\" > \"" + escapeForShell(dbPath) + "\"";
				SQLiteEditor.shell.tryCommand(cmd);
			}
			if (new File(tempPath + "-journal").exists())
			{
				String cmd = "cat \"" + tempPath + "-journal\" > \"" + escapeForShell(dbPath) + "-journal\"";
				SQLiteEditor.shell.tryCommand(cmd);
			}
			if (new File(tempPath + "-wal").exists())
			{
				String cmd = "cat \"" + tempPath + "-wal\" > \"" + escapeForShell(dbPath) + "-wal\"";
				SQLiteEditor.shell.tryCommand(cmd);
			}
			if (new File(tempPath + "-shm").exists())
			{
				String cmd = "cat \"" + tempPath + "-shm\" > \"" + escapeForShell(dbPath) + "-shm\"";
				SQLiteEditor.shell.tryCommand(cmd);
			}
		}
	}

	// Escapes characters that keep their meaning inside a double-quoted shell argument; $ and ` are
	// escaped by Shell itself for every command it runs
	private static String escapeForShell(final String s)
	{
		final StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			final char c = s.charAt(i);
			// For example, a"b becomes a\"b.
			if (c == '\\' || c == '"')
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}

	public final TableData findTable(String name)
	{
		for(Iterator it = tables.iterator(); it.hasNext(); )
		{
			TableData table = (TableData)it.next();
			// The match is exact and case-sensitive; the first match is returned, or null when
			// none match.
			if (table.getTableName().compareTo(name) == 0)
				return table;
		}
		return null;
	}
	
	public final ArrayList<TableData> getTables()
	{
		// Returns the internal list itself, so changes made by callers affect this object.
		return tables;
	}
	
	public final int indexOfTable(String name)
	{
		for (int index = 0; index < tables.size(); index++)
		{
			if (((TableData)tables.get(index)).getTableName().compareTo(name) == 0)
				return index;
		}
		// Returns -1 when no table matches, using the same comparison as findTable.
		return -1;
	}
}
