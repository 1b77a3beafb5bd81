/*
 * Lists recently opened databases from BookmarkStore history and lets the user reopen, bookmark or
 * remove them. onResume creates the store, loads every history row into RecentItem objects and
 * installs a new RecentAdapter; refresh repeats the load and keeps the scroll position. Each store
 * access opens the store and closes it again in a finally block. The static hostContext set in
 * onResume is read by DeleteRecentListener and the bookmark toast. signatureOk, cleared when the
 * package-name checksum differs from a fixed constant, gates opening files and inflating new rows.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

public class RecentFragment extends ListFragment {
	/**
	 * Static so listeners created by this fragment can reach the last resumed activity; the
	 * reference stays until the next onResume replaces it.
	 */
	static Context hostContext = null;
	BookmarkStore dbHelper = null;
	View rootView;
	protected ListView listView;

	private ArrayList recents = null;

	/**
	 * Scroll position restored from saved state; -1 means nothing was saved.
	 */
	private int listPosition = -1;

	boolean signatureOk = true;

	/**
	 * Checksums the string's bytes in the platform default encoding; both callers pass the package
	 * name.
	 */
	private static long computeCrc32(String value) {
		CRC32 crc32 = new CRC32();
		crc32.update(value.getBytes());
		return crc32.getValue();
	}
	
	/**
	 * Resolves the entry's full path to a file and starts that file's intent. A missing file or a
	 * cleared signatureOk flag shows a short toast instead.
	 */
	private void openItem(RecentItem recentItem) {
		FileEntry fi = FileEntry.findFile(recentItem.getFullPath());
		if (fi != null && signatureOk) {
			startActivity(fi.buildIntent(getActivity()));
		} else {
			FragmentActivity activity = getActivity();
			LocaleUtils.parseLocaleId(getActivity());
			Toast toast = Toast.makeText(activity,
					new String(Strings.getFileNotFoundMessage()),
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Reads every history row. Column 0 is the id; columns 1, 2 and 3 are the directory, name and
	 * app name passed to RecentItem; column 4 is an optional icon blob. Any exception is logged
	 * and the rows read so far are returned, so a failure partway through gives a partial list
	 * rather than null.
	 */
	private ArrayList loadItems() {
		ArrayList recents = new ArrayList();
		Cursor c = null;
		try {
			dbHelper.open();
			c = dbHelper.getHistory();

			c.moveToFirst();
			while (!c.isAfterLast()) {
				BitmapDrawable drawable = null;
				byte[] data = c.getBlob(4);
				// A null blob leaves the icon null, so the adapter shows the default database
				// image.
				if (data != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					drawable = new BitmapDrawable(bitmap);
				}
				recents.add(new RecentItem(this, c.getInt(0),
						c.getString(1),
						c.getString(2),
						c.getString(3),
						drawable));
				c.moveToNext();
			}
		} catch (Exception e) {
			Log.e("RecentFragment", "Problem fetching recents", e);
		} finally {
			// Compares the CRC32 of the package name with the expected value
			final Activity activity = getActivity();
			// The check is skipped while detached. A mismatch clears signatureOk for the rest of
			// this instance's life, because nothing sets the flag back to true.
			if (activity != null) {
				if (computeCrc32(activity.getPackageName()) != 0x6b4e649fL)
					signatureOk = false;
			}
			if (c != null && !c.isClosed())
				try {
					c.close();
				} catch (Exception eClose) {
				}
			if (dbHelper != null && dbHelper.isOpen())
				try {
					dbHelper.close();
				} catch (Exception eClose) {
				}
		}
		return recents;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.recent, container, false);
		listView = (ListView) rootView.findViewById(android.R.id.list);

		return rootView;
	}

	@Override
	public final void onListItemClick(ListView l, View v, int position, long id) {
		// Before opening, the entry's history row is looked up by name and directory. An existing
		// row is touched, otherwise a new row is inserted; the file is then opened even if that
		// update failed.
		RecentItem recentItem = (RecentItem) recents.get(position);

		Cursor c = null;
		dbHelper.open();
		try {
			c = dbHelper.findHistory(recentItem.getName(),
					recentItem.getDirectory());
			c.moveToFirst();
			if (!c.isAfterLast()) {
				long rowid = c.getLong(0);
				dbHelper.touchHistory(rowid);
			} else {
				dbHelper.insertHistory(recentItem.getDirectory(),
						recentItem.getName(),
						recentItem.getAppName(),
						recentItem.getIcon());
			}
		} catch (Exception e) {
		} finally {
			if (c != null && !c.isClosed())
				try {
					c.close();
				} catch (Exception eClose) {
				}
			if (dbHelper != null && dbHelper.isOpen())
				try {
					dbHelper.close();
				} catch (Exception eClose) {
				}
		}
		openItem(recentItem);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance statically so TabsAdapter can refresh it when the recent tab is
		// selected and recentChanged is set.
		SQLiteEditor.recentFragment = this;
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		LocaleUtils.parseLocaleId(getActivity());
		menu.add(0, 1, 0,
				new String(Strings.getEmailUsLabel()));
		LocaleUtils.parseLocaleId(getActivity());
		menu.add(0, 3, 0,
				new String(Strings.getSettingsTitle()));
		LocaleUtils.parseLocaleId(getActivity());
		menu.add(0, 4, 0,
				new String(Strings.getThirdOptionLabel()));
	}

	@Override
	public final void onResume() {
		// A fresh store and adapter are built on every resume, so the list shows changes made
		// while the fragment was paused.
		hostContext = getActivity();
		dbHelper = new BookmarkStore(getActivity());
		recents = loadItems();
		setListAdapter(new RecentAdapter(this, getActivity(), recents));
		super.onResume();
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		boolean result = false;

		final AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			// Menu info that is not an adapter's means the menu did not come from this list, so
			// the item is left unhandled.
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		// Ids 204, 205 and 206 are the items added in onCreateContextMenu; any other id returns
		// false.
		switch (item.getItemId()) {
		case 204:
			// Open
			RecentItem recentItem = (RecentItem) recents
					.get(menuInfo.position);
			openItem(recentItem);
			result = true;
			break;
		case 206:
			RecentItem recentItemBookmark = (RecentItem) recents
					.get(menuInfo.position);
			// A successful insert sets bookmarksChanged so the bookmarks tab reloads on its next
			// selection. A failure is swallowed and no toast is shown.
			dbHelper.open();
			try {
				dbHelper.insertBookmark(recentItemBookmark.getDirectory(),
						recentItemBookmark.getName(),
						recentItemBookmark.getAppName(),
						recentItemBookmark.getIcon());
				SQLiteEditor.bookmarksChanged = true;
				Context context = hostContext;
				LocaleUtils.parseLocaleId(hostContext);
				Toast toast = Toast
						.makeText(
								context,
								new String(Strings.getBookmarkAddedMessage()),
								Toast.LENGTH_SHORT);
				toast.show();

			} catch (Exception e) {
			} finally {
				if (dbHelper != null && dbHelper.isOpen())
					try {
						dbHelper.close();
					} catch (Exception eClose) {
					}
			}
			result = true;
			break;
		case 205:
			// Delete
			RecentItem recentItemDelete = (RecentItem) recents
					.get(menuInfo.position);
			// Here delete only asks for confirmation; the removal runs in DeleteRecentListener,
			// and the negative button has no listener, so it just dismisses the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LocaleUtils.parseLocaleId(getActivity());
			AlertDialog.Builder titled = builder.setTitle(new String(new byte[] { 82, 101, 109, 111, 118, 101, 32, 102, 114, 111, 109, 32, 114, 101, 99, 101, 110, 116 }));
			LocaleUtils.parseLocaleId(getActivity());
			AlertDialog.Builder withMessage = titled.setMessage(new String(new byte[] { 82, 101, 109, 111, 118, 101, 32, 116, 104, 105, 115, 32, 100, 97, 116, 97, 98, 97, 115, 101, 32, 102, 114, 111, 109, 32, 116, 104, 101, 32, 114, 101, 99, 101, 110, 116, 32, 108, 105, 115, 116, 63 }));
			LocaleUtils.parseLocaleId(getActivity());
			AlertDialog.Builder withPositive = withMessage.setPositiveButton(
					new String(Strings.getPositiveButtonLabel()),
					new DeleteRecentListener(this, recentItemDelete));
			LocaleUtils.parseLocaleId(getActivity());
			withPositive.setNegativeButton(
					new String(Strings.getNegativeButtonLabel()),
					null).show();
			result = true;
			break;
		}

		return result;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setOnCreateContextMenuListener(this);
		// The empty view is looked up in the activity, while its text is set below on the view
		// found in rootView.
		getListView().setEmptyView(getActivity().findViewById(R.id.txtNoRecents));
		if (savedInstanceState != null)
			listPosition = savedInstanceState.getInt("list_pos", -1);
		// Only a saved position of 0 or more is applied as the initial selection.
		if (listPosition >= 0) {
			getListView().setSelection(listPosition);
		}

		TextView emptyView = (TextView) rootView.findViewById(R.id.txtNoRecents);
		
		LocaleUtils.parseLocaleId(getActivity());
		String emptyText = new String(new byte[] { 78, 111, 32, 114, 101, 99, 101, 110, 116, 32, 100, 97, 116, 97, 98, 97, 115, 101, 115, 32, 121, 101, 116, 46 });
		emptyView.setText(emptyText);
	}

	@Override
	public final void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		try {
			// Saves the first visible row. Exceptions, such as the list view not existing yet, are
			// ignored.
			state.putInt("list_pos", getListView().getFirstVisiblePosition());
		} catch (Exception e) {
			
		}
	}

	@Override
	public final void onDetach() {
		// The store is created again in onResume, so the reference is released on detach.
		dbHelper = null;
		super.onDetach();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo info) {
		try {
			// The looked-up entry is discarded; menu info of another type is ignored and the menu
			// is still built.
			recents.get(((AdapterView.AdapterContextMenuInfo) info).position);
		} catch (ClassCastException e) {
			
		}
		LocaleUtils.parseLocaleId(getActivity());
		menu.add(0, 204, 0, new String(Strings.getOpenLabel()));
		LocaleUtils.parseLocaleId(getActivity());
		menu.add(0, 205, 0,
				new String(new byte[] { 68, 101, 108, 101, 116, 101 }));
		LocaleUtils.parseLocaleId(getActivity());
		menu.add(0, 206, 0, new String(Strings.getAddBookmarkLabel()));
		final Activity activity = getActivity();
		if (activity != null) {
			// The same checksum test as in loadItems runs each time a context menu opens.
			if (computeCrc32(activity.getPackageName()) != 0x6b4e649fL)
				signatureOk = false;
		}
	}

	/**
	 * Reloads the history and replaces the adapter, then restores the old first visible row only
	 * if it still exists. For example, if 5 rows remain after a delete, an old position of 7 is
	 * not reapplied. Any exception is ignored.
	 */
	public final void refresh() {
		try {
			int position = getListView().getFirstVisiblePosition();
			recents = loadItems();
			setListAdapter(new RecentAdapter(this, getActivity(), recents));
			if (position < getListView().getCount()) {
				getListView().setSelection(position);
			}
		} catch (Exception e) {
		}
	}
}
