/*
 * Stops an in-progress search when its dialog is cancelled: cancels the owner's search thread,
 * clears its searching flag and title progress indicator, shows a short toast, and clears the list
 * view's keep-screen-on flag.
 */
package com.selvilor.sqleditor;

import android.widget.Toast;
import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener
{
	final DatabaseList list;

	CancelListener(final DatabaseList owner)
	{
		this.list = owner;
	}

	public final void onCancel(final DialogInterface di)
	{
		this.list.searchThread.cancel();
		this.list.searching = false;
		this.list.setProgressBarIndeterminateVisibility(false);
		LocaleUtils.parseLocaleId(DatabaseList.appContext);
		Toast.makeText(DatabaseList.appContext, new String(new byte[] { 83, 101, 97, 114, 99, 104, 32, 115, 116, 111, 112, 112, 101, 100 }), Toast.LENGTH_SHORT).show();
		this.list.getListView().setKeepScreenOn(false);
	}
}
