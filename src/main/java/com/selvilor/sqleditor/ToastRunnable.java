/*
 * Shows a short toast through DatabaseList.appContext with fixed text built from a byte array
 * using the platform's default charset.
 */
package com.selvilor.sqleditor;

import android.widget.Toast;

final class ToastRunnable implements Runnable
{
	final DatabaseList list;

	ToastRunnable(final DatabaseList owner)
	{
		this.list = owner;
	}

	public final void run()
	{
		LocaleUtils.parseLocaleId(DatabaseList.appContext);
		Toast.makeText(DatabaseList.appContext, new String(new byte[] { 83, 101, 97, 114, 99, 104, 32, 102, 105, 110, 105, 115, 104, 101, 100 }), Toast.LENGTH_SHORT).show();
	}
}
