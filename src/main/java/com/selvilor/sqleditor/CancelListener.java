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
		this.list.searchThread.stopSearch();
		DatabaseList.access$1400(this.list);
		DatabaseList.access$1500(this.list);
		LocaleUtils.parseLocaleId(DatabaseList.appContext);
		Toast.makeText(DatabaseList.appContext, new String(new byte[]{}), Toast.LENGTH_SHORT).show();
		this.list.getListView().setKeepScreenOn(false);
	}
}
