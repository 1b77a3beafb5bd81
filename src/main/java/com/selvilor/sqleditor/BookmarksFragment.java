/*
 * Shows the saved database bookmarks in a list, reading them from a BookmarkStore whenever the
 * fragment's activity is created or refreshBookmarks is called. A tap records the file in the
 * store's history and then opens it. The context menu opens a bookmark, confirms its deletion
 * through DeleteBookmarkListener, or returns its location to the calling activity as a result.
 * Every store access opens the BookmarkStore, then closes it in a finally block. The static
 * activityContext and SQLiteEditor.bookmarksFragment let other classes reach this fragment.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.zip.CRC32;

public class BookmarksFragment extends ListFragment {

    /**
     * Set on each onResume; DeleteBookmarkListener uses it to show its toasts.
     */
    static Context activityContext = null;
    protected ListView listView;
    private ArrayList bookmarks = null;
    BookmarkStore database = null;
    View rootView;
    /**
     * First visible row restored from the saved state; -1 means nothing to restore.
     */
    private int listPosition = -1;
    /**
     * Cleared by loadBookmarks when the package-name checksum does not match; BookmarkAdapter
     * reads it before inflating rows.
     */
    boolean integrityOk = true;

    /**
     * CRC32 of the name's bytes in the platform default charset, as an unsigned 32-bit value held
     * in a long.
     */
    private static long checksum(final String packageName) {
        CRC32 crc = new CRC32();
        crc.update(packageName.getBytes());
        long returnValue = crc.getValue();
        return returnValue;
    }

    /**
     * Looks the bookmark's full path up again, so a file deleted since bookmarking produces a
     * toast instead of an intent.
     */
    private void openBookmark(final Bookmark selectedBookmark) {
        final FileEntry file = FileEntry.findFile(selectedBookmark.getFullPath());
        if (file != null) {
            startActivity(file.buildIntent(getActivity()));
        } else {
            final FragmentActivity activity = getActivity();
            LocaleUtils.parseLocaleId(getActivity());
            Toast.makeText(activity, new String(Strings.getFileNotFoundMessage()),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads every bookmark row into a new list. Columns 0 to 3 supply the row key, directory, name
     * and app label, and column 4 holds an optional icon blob. Any error is logged, and the rows
     * read so far are returned, so a failing store yields a partial or empty list rather than an
     * exception.
     */
    private ArrayList loadBookmarks() {
        ArrayList list = new ArrayList();
        Cursor cursor = null;
        try {
            database.open();
            cursor = database.getBookmarks();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BitmapDrawable icon = null;
                // A null blob leaves icon null, and the adapter then shows the default database
                // image.
                byte[] blob = cursor.getBlob(4);
                if (blob != null) {
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(blob, 0, blob
                            .length);
                    icon = new BitmapDrawable(bitmap);
                }
                list.add(new Bookmark(this, cursor.getInt(0),
                        cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), icon));
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            Log.e("BookmarksFragment", "Problem fetching bookmarks", ex);
        } finally {
            // a changed package name stops the adapter from creating new rows
            final Activity activity = getActivity();
            // Runs in finally, so the flag is updated even when reading fails; it is skipped while
            // the fragment has no activity.
            if (activity != null && checksum(activity.getPackageName()) != 1800299679L) {
                integrityOk = false;
            }
            // Closing errors are ignored so that the store close below still runs.
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            if (database != null && database.isOpen()) {
                try {
                    database.close();
                } catch (Exception e) {
                }
            }
        }
        return list;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bookmarks,
                container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        return rootView;
    }

    /**
     * Updates the history before opening the file: an existing history row for this name and
     * directory is touched, and otherwise a new row is inserted. Errors there are swallowed, so
     * the file is opened regardless.
     */
    @Override
    public final void onListItemClick(final ListView l, final View v, final int position, final long rowId) {
        final Bookmark selectedBookmark = (Bookmark) bookmarks.get(position);
        Cursor cursor = null;
        // open is called outside the try, so a failure here propagates and the bookmark is not
        // opened.
        database.open();
        try {
            cursor = database.findHistory(selectedBookmark.getName(),
                    selectedBookmark.getDirectory());
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                final long id = cursor.getLong(0);
                database.touchHistory(id);
            } else {
                database.insertHistory(selectedBookmark.getDirectory(),
                        selectedBookmark.getName(),
                        selectedBookmark.getAppName(),
                        selectedBookmark.getIcon());
            }
            // Set only after the history write succeeds; elsewhere it is read to know that the
            // recent list needs reloading.
            SQLiteEditor.recentChanged = true;
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            if (database != null && database.isOpen()) {
                try {
                    database.close();
                } catch (Exception e) {
                }
            }
        }
        openBookmark(selectedBookmark);
    }

    @Override
    public final void onCreate(final Bundle state) {
        super.onCreate(state);
        // Publishes this instance through a static field so that other parts of the app can reach
        // the fragment, for example to call refreshBookmarks.
        SQLiteEditor.bookmarksFragment = this;
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        LocaleUtils.parseLocaleId(getActivity());
        // Item ids 1, 3 and 4 are the values the activity's menu handling must match.
        menu.add(Menu.NONE, 1, Menu.NONE,
                new String(Strings.getEmailUsLabel()));
        LocaleUtils.parseLocaleId(getActivity());
        menu.add(Menu.NONE, 3, Menu.NONE,
                new String(Strings.getSettingsTitle()));
        LocaleUtils.parseLocaleId(getActivity());
        menu.add(Menu.NONE, 4, Menu.NONE,
                new String(Strings.getThirdOptionLabel()));
    }

    @Override
    public final void onResume() {
        // Refreshed on every resume, so the static context follows the current activity after
        // recreation.
        activityContext = getActivity();
        super.onResume();
    }

    @Override
    public final boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            // Items without adapter context info are declined, so other handlers can process them.
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }
        switch (item.getItemId()) {
            case 201:
                openBookmark((Bookmark) bookmarks.get(info.position));
                return true;
            // Deletion waits for the positive button; DeleteBookmarkListener then removes the row
            // and refreshes the list.
            case 202: {
                final Bookmark selectedBookmark = (Bookmark) bookmarks.get(info.position);
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LocaleUtils.parseLocaleId(getActivity());
                builder.setTitle(new String(Strings.getDeleteBookmarkLabel()));
                LocaleUtils.parseLocaleId(getActivity());
                builder.setMessage(new String(new byte[] { 68, 101, 108, 101, 116, 101, 32, 116, 104, 105, 115, 32, 98, 111, 111, 107, 109, 97, 114, 107, 63 }));
                LocaleUtils.parseLocaleId(getActivity());
                builder.setPositiveButton(new String(Strings.getPositiveButtonLabel()),
                        new DeleteBookmarkListener(this, selectedBookmark));
                LocaleUtils.parseLocaleId(getActivity());
                builder.setNegativeButton(new String(Strings.getCancelLabel()),
                        null).show();
                return true;
            }
            // Splits the bookmark's directory at its last slash and returns the two parts as the
            // location and name extras. For example, "data/app/db" gives the name "db" and the
            // path "data/app", which becomes "/data/app".
            case 203: {
                final Bookmark selectedBookmark = (Bookmark) bookmarks.get(info.position);
                final int p = selectedBookmark.getDirectory().lastIndexOf("/");
                final String name = selectedBookmark.getDirectory().substring(p + 1,
                        selectedBookmark.getDirectory().length());
                String path = selectedBookmark.getDirectory().substring(0, p);
                if (!path.startsWith("/")) {
                    path = "/" + path;
                }
                final Intent intent = new Intent();
                intent.putExtra("location", path);
                intent.putExtra("name", name);
                intent.putExtra("flags", "");
                // The result is set before finish so that the calling activity receives it; the
                // store is closed and released first.
                getActivity().setResult(Activity.RESULT_OK, intent);
                if (database.isOpen()) {
                    database.close();
                }
                database = null;
                getActivity().finish();
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onActivityCreated(final Bundle state) {
        super.onActivityCreated(state);
        getListView().setOnCreateContextMenuListener(this);
        getListView().setEmptyView(getActivity().findViewById(R.id.txtNoBookmarks));

        // Restores the scroll position saved by onSaveInstanceState under the key "list_pos".
        if (state != null) {
            listPosition = state.getInt("list_pos", -1);
        }

        // A new store for each activity creation; onDetach drops it again.
        database = new BookmarkStore(getActivity());

        bookmarks = loadBookmarks();
        setListAdapter(new BookmarkAdapter(this, getActivity(), bookmarks));
        // Applied only after the adapter is set, so that the position refers to the new rows.
        if (listPosition >= 0) {
            getListView().setSelection(listPosition);
        }
        LocaleUtils.parseLocaleId(getActivity());
        ((TextView) rootView.findViewById(R.id.txtNoBookmarks))
                .setText(new String(new byte[] { 78, 111, 32, 98, 111, 111, 107, 109, 97, 114, 107, 115, 32, 121, 101, 116, 46, 32, 76, 111, 110, 103, 45, 112, 114, 101, 115, 115, 32, 97, 32, 100, 97, 116, 97, 98, 97, 115, 101, 32, 116, 111, 32, 97, 100, 100, 32, 111, 110, 101, 46 }));

    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Guarded because getListView throws when the content view is not yet created.
            outState.putInt("list_pos", getListView().getFirstVisiblePosition());
        } catch (Exception e) {
        }
    }

    @Override
    public final void onDetach() {
        database = null;
        super.onDetach();
    }

    /**
     * Reloads from the store and swaps in a new adapter, keeping the old first visible row when it
     * is still in range. For example, a saved index of 12 with only 10 rows leaves the list at the
     * top. Any exception leaves the current list as it is.
     */
    public final void refreshBookmarks() {
        try {
            final int savedFirst = getListView().getFirstVisiblePosition();
            bookmarks = loadBookmarks();
            setListAdapter(new BookmarkAdapter(this, getActivity(), bookmarks));
            if (savedFirst < getListView().getCount()) {
                getListView().setSelection(savedFirst);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        try {
            final AdapterView.AdapterContextMenuInfo info =
                    (AdapterView.AdapterContextMenuInfo) menuInfo;
            bookmarks.get(info.position);
        } catch (ClassCastException e) {
        }
        LocaleUtils.parseLocaleId(getActivity());
        // Ids 201 and 202 match the cases handled in onContextItemSelected.
        menu.add(0, 201, 0,
                new String(Strings.getOpenLabel()));
        LocaleUtils.parseLocaleId(getActivity());
        menu.add(0, 202, 0,
                new String(Strings.getDeleteBookmarkLabel()));
    }

}
