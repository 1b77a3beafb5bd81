/*
 * Removes one entry from the recent-database history when the confirm button of the delete dialog
 * is pressed. On success it shows a short toast and reloads the fragment's list. On any exception
 * it shows a longer toast instead. The store is opened before the delete and closed in the finally
 * block whenever it is still open.
 */
package com.selvilor.sqleditor;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

final class DeleteRecentListener implements DialogInterface.OnClickListener {
	final RecentFragment fragment;
	final RecentItem item;

	DeleteRecentListener(RecentFragment fragment, RecentItem item) {
		this.fragment = fragment;
		this.item = item;
	}
	
	public final void onClick(DialogInterface dialog, int button) {
		try {
			fragment.dbHelper.open();
			// The item's link count holds the history row id, which RecentItem's constructor
			// stores there from column 0 of the history cursor.
			fragment.dbHelper
					.deleteHistory(item.getLinkCount());
			Context context = RecentFragment.hostContext;
			LocaleUtils.parseLocaleId(fragment.getActivity());
			Toast toast = Toast
					.makeText(
							context,
							new String(new byte[] { 82, 101, 109, 111, 118, 101, 100, 32, 102, 114, 111, 109, 32, 114, 101, 99, 101, 110, 116 }),
							Toast.LENGTH_SHORT);
			toast.show();
			fragment.refresh();
		} catch (Exception e) {
			Context context = RecentFragment.hostContext;
			LocaleUtils.parseLocaleId(fragment.getActivity());
			Toast toast = Toast
					.makeText(
							context,
							new String(new byte[] { 67, 111, 117, 108, 100, 32, 110, 111, 116, 32, 114, 101, 109, 111, 118, 101, 32, 102, 114, 111, 109, 32, 114, 101, 99, 101, 110, 116 }),
							Toast.LENGTH_LONG);
			toast.show();
		} finally {
			// Closing runs after a failure too, so the store is not left open; an error while
			// closing is swallowed.
			if (fragment.dbHelper != null && fragment.dbHelper.isOpen())
				try {
					fragment.dbHelper.close();
				} catch (Exception eClose) {
				}
		}
	}
}
