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
		Toast.makeText(DatabaseList.appContext, new String(new byte[]{}), Toast.LENGTH_SHORT).show();
	}
}
