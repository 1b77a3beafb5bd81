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
	static Context hostContext = null;
	BookmarkStore dbHelper = null;
	View rootView;
	protected ListView listView;

	private ArrayList recents = null;

	private int listPosition = -1;

	boolean signatureOk = true;

	private static long computeCrc32(String value) {
		CRC32 crc32 = new CRC32();
		crc32.update(value.getBytes());
		return crc32.getValue();
	}
	
	private void openItem(RecentItem recentItem) {
		FileEntry fi = FileEntry.findFile(recentItem.getFullPath());
		if (fi != null && signatureOk) {
			b(fi.buildIntent(e()));
		} else {
			FragmentActivity activity = e();
			LocaleUtils.parseLocaleId(e());
			Toast toast = Toast.makeText(activity,
					new String(Texts.openFailedMessage()),
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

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
			final Activity activity = e();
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
	public final View a(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.recent, container, false);
		listView = (ListView) rootView.findViewById(android.R.id.list);

		return rootView;
	}

	@Override
	public final void a(int position) {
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
						recentItem.isBlockOrCharacterDevice(),
						recentItem.getOctalMode());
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
	public final void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		SQLiteEditor.recentFragment = this;
	}

	@Override
	public final void a(Menu menu, MenuInflater inflater) {
		super.a(menu, inflater);
		LocaleUtils.parseLocaleId(e());
		menu.add(0, 1, 0,
				new String(Texts.optionsItem1Title()));
		LocaleUtils.parseLocaleId(e());
		menu.add(0, 3, 0,
				new String(Texts.optionsItem3Title()));
		LocaleUtils.parseLocaleId(e());
		menu.add(0, 4, 0,
				new String(Texts.optionsItem4Title()));
	}

	@Override
	public final void b() {
		hostContext = e();
		dbHelper = new BookmarkStore(e());
		recents = loadItems();
		a(new RecentAdapter(this, e(), recents));
		super.b();
	}

	@Override
	public final boolean b(MenuItem item) {
		boolean result = false;

		final AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		switch (item.getItemId()) {
		case 201:
			// Open
			RecentItem recentItem = (RecentItem) recents
					.get(menuInfo.position);
			openItem(recentItem);
			result = true;
			break;
		case 206:
			RecentItem recentItemBookmark = (RecentItem) recents
					.get(menuInfo.position);
			dbHelper.open();
			try {
				dbHelper.insertBookmark(recentItemBookmark.getDirectory(),
						recentItemBookmark.getName(),
						recentItemBookmark.isBlockOrCharacterDevice(),
						recentItemBookmark.getOctalMode());
				SQLiteEditor.backupSucceeded = true;
				Context context = hostContext;
				LocaleUtils.parseLocaleId(hostContext);
				Toast toast = Toast
						.makeText(
								context,
								new String(Texts.bookmarkAddedMessage()),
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
		case 202:
			// Delete
			RecentItem recentItemDelete = (RecentItem) recents
					.get(menuInfo.position);
			AlertDialog.Builder builder = new AlertDialog.Builder(e());
			LocaleUtils.parseLocaleId(e());
			AlertDialog.Builder titled = builder.setTitle(new String(new byte[]{}));
			LocaleUtils.parseLocaleId(e());
			AlertDialog.Builder withMessage = titled.setMessage(new String(new byte[]{}));
			LocaleUtils.parseLocaleId(e());
			AlertDialog.Builder withPositive = withMessage.setPositiveButton(
					new String(Texts.positiveButtonLabel()),
					new DeleteRecentListener(this, recentItemDelete));
			LocaleUtils.parseLocaleId(e());
			withPositive.setNegativeButton(
					new String(Texts.negativeButtonLabel()),
					null).show();
			result = true;
			break;
		}

		return result;
	}

	@Override
	public final void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
		n().setOnCreateContextMenuListener(this);
		n().setEmptyView(e().findViewById(R.id.txtNoRecents));
		if (savedInstanceState != null)
			listPosition = savedInstanceState.getInt("list_pos", -1);
		if (listPosition >= 0) {
			n().setSelection(listPosition);
		}

		TextView emptyView = (TextView) rootView.findViewById(R.id.txtNoRecents);
		
		LocaleUtils.parseLocaleId(e());
		String emptyText = new String(new byte[]{});
		emptyView.setText(emptyText);
	}

	@Override
	public final void d(Bundle state) {
		super.d(state);
		try {
			state.putInt("list_pos", n().getFirstVisiblePosition());
		} catch (Exception e) {
			
		}
	}

	@Override
	public final void k() {
		dbHelper = null;
		super.k();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo info) {
		try {
			recents.get(((AdapterView.AdapterContextMenuInfo) info).position);
		} catch (ClassCastException e) {
			
		}
		LocaleUtils.parseLocaleId(e());
		menu.add(0, 201, 0, new String(Texts.openLabel()));
		LocaleUtils.parseLocaleId(e());
		menu.add(0, 202, 0,
				new String(new byte[]{}));
		LocaleUtils.parseLocaleId(e());
		menu.add(0, 206, 0, new String(Texts.addBookmarkLabel()));
		final Activity activity = e();
		if (activity != null) {
			if (computeCrc32(activity.getPackageName()) != 0x6b4e649fL)
				signatureOk = false;
		}
	}

	public final void refresh() {
		try {
			int position = n().getFirstVisiblePosition();
			recents = loadItems();
			a(new RecentAdapter(this, e(), recents));
			if (position < n().getCount() && position <= n().getCount()) {
				n().setSelection(position);
			}
		} catch (Exception e) {
		}
	}
}
