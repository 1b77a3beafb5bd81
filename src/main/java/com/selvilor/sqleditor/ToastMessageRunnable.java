/*
 * Shows a short toast through DatabaseList.appContext when run, with its text built from a byte
 * array.
 */
package com.selvilor.sqleditor;

import android.widget.Toast;

final class ToastMessageRunnable implements Runnable
{
	final DatabaseList list;

	ToastMessageRunnable(final DatabaseList owner)
	{
		this.list = owner;
	}

	public final void run()
	{
		LocaleUtils.parseLocaleId(DatabaseList.appContext);
		Toast.makeText(DatabaseList.appContext, new String(new byte[]{}), Toast.LENGTH_SHORT).show();
	}
}
