/*
 * Saves and reads bookmarks and visit history in the database managed by BookmarkDbHelper. open
 * must run first, because it creates the helper and the db handle that every other method uses;
 * close releases the helper. Icons are stored as PNG bytes. History rows carry a millisecond
 * timestamp that touchHistory refreshes and getHistory sorts on, newest first.
 */
package com.selvilor.sqleditor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;

public final class BookmarkStore
{
  private BookmarkDbHelper helper;
    private final Context context;
    private SQLiteDatabase db;

    public BookmarkStore(Context context)
    {
      this.context = context;
    }

    public final BookmarkStore open()
  {
    helper = new BookmarkDbHelper(context);
    try
    {
      // An exception while opening is swallowed and db stays null; isOpen then reports false.
      db = helper.getWritableDatabase();
    }
    catch (Exception ex)
    {
    }
    return this;
  }

    public final void close()
  {
    helper.close();
  }

    public final long insertBookmark(String location, String name, String appName, BitmapDrawable icon)
  {
    ContentValues initialValues = new ContentValues();
    initialValues.put("location", location);
    initialValues.put("name", name);
    initialValues.put("app_name", appName);
    if (icon != null)
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      Bitmap b = icon.getBitmap();
      // PNG is lossless, so the quality argument 0 does not lower image quality.
      b.compress(Bitmap.CompressFormat.PNG, 0, bytes);
      initialValues.put("icon", bytes.toByteArray());
    }
    // Returns the new row id, or -1 if SQLite rejects the row.
    return db.insert("bookmarks", null, initialValues);
    }

    public final boolean deleteBookmark(long rowId)
    {
        // rowId is a long, so the concatenated clause holds only digits; the result is true when a
        // row was removed.
        return db.delete("bookmarks", "_id=" + rowId, null) > 0;
    }

    public final long insertHistory(String location, String name, String appName, BitmapDrawable icon)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("location", location);
        initialValues.put("name", name);
        if (appName != null)
            initialValues.put("app_name", appName);
        if (icon != null)
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Bitmap b = icon.getBitmap();
            b.compress(Bitmap.CompressFormat.PNG, 0, bytes);
            initialValues.put("icon", bytes.toByteArray());
        }
        // Stores wall-clock milliseconds; getHistory sorts newest first on this column.
        initialValues.put("last_accessed_time", System.currentTimeMillis());

        // An existing (name, location) pair breaks the unique index and yields -1, so callers can
        // look it up with findHistory and refresh it with touchHistory instead.
        return db.insert("history", null, initialValues);
    }

    public final Cursor findHistory(String name, String location)
    {
        // Matches on both name and location and moves to the first row, so callers can read
        // columns straight away; with no match the cursor is empty.
        Cursor cursor = db.query(true, "history", new String[] { "_id", "location", "name", "app_name", "icon" }, "name=? AND location=?", new String[] { name, location }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public final boolean deleteHistory(long rowId)
    {
        return db.delete("history", "_id=" + rowId, null) > 0;
    }

    public final long touchHistory(long rowId)
    {
        ContentValues args = new ContentValues();
        args.put("last_accessed_time", System.currentTimeMillis());
        // Returns the count of updated rows as a long: 1 if the id exists, else 0, since _id is
        // the primary key.
        return db.update("history", args, "_id=" + rowId, null);
    }

     public final boolean isOpen()
     {
       return db != null && db.isOpen();
     }

    public final Cursor getBookmarks()
    {
        // Sorted by app_name, then by name within each app_name.
        return db.query("bookmarks", new String[] { "_id", "location", "name", "app_name", "icon" }, null, null, null, null, "app_name,name");
    }

    public final Cursor getHistory()
    {
        return db.query("history", new String[] { "_id", "location", "name", "app_name", "icon" }, null, null, null, null, "last_accessed_time desc");
    }
}
