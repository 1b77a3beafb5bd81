/*
 * Creates and migrates the SQLite schema that BookmarkStore reads and writes. The schema has a
 * bookmarks table and a history table that also records a last-access time, plus a unique index on
 * history (name, location). onCreate builds the schema in a new database. onUpgrade drops the
 * cache table and builds the same schema when the stored version is older.
 */
package com.selvilor.sqleditor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class BookmarkDbHelper extends SQLiteOpenHelper
{
  private static final String DATABASE_NAME = "sqliteEditor.db";

  BookmarkDbHelper(Context ctx)
  {
    // Version 3 is what makes SQLiteOpenHelper call onUpgrade for databases created at a lower
    // version; the null argument selects the default cursor factory.
    super(ctx, DATABASE_NAME, null, 3);
  }

  @Override
  public final void onCreate(SQLiteDatabase database)
  {
    String bookmarkTable = "create table bookmarks (_id integer primary key autoincrement, location text not null, name text not null, app_name text, icon blob);";
    database.execSQL(bookmarkTable);

    String cacheTable = "create table history (_id integer primary key autoincrement, location text not null, name text not null, app_name text, icon blob, last_accessed_time integer not null);";
    database.execSQL(cacheTable);
    // With this index, a second history row with the same name and location is rejected by SQLite,
    // so BookmarkStore.insertHistory gets -1 for it.
    database.execSQL("create unique index ihistory1 on history (name, location);");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {
    // Any stored version below 3 gets the current two tables and index after the cache table is
    // dropped; version 3 needs no change.
    if (oldVersion < 3)
    {
      String cacheTable = "drop table cache;";
      database.execSQL(cacheTable);
      cacheTable = "create table bookmarks (_id integer primary key autoincrement, location text not null, name text not null, app_name text, icon blob);";
      database.execSQL(cacheTable);
      cacheTable = "create table history (_id integer primary key autoincrement, location text not null, name text not null, app_name text, icon blob, last_accessed_time integer not null);";
      database.execSQL(cacheTable);
      cacheTable = "create unique index ihistory1 on history (name, location);";
      database.execSQL(cacheTable);
    }
  }
}
