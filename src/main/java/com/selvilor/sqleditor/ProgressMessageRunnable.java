package com.selvilor.sqleditor;

import android.app.ProgressDialog;

final class ProgressMessageRunnable implements Runnable
{
	final DatabaseList list;

	ProgressMessageRunnable(final DatabaseList owner)
	{
		this.list = owner;
	}

	public final void run()
	{
		ProgressDialog progressDialog = this.list.progressDialog;
		Object[] args = new Object[4];
		LocaleUtils.parseLocaleId(DatabaseList.appContext);
		byte[] leading = Strings.leadingText();
		args[0] = new String(leading) + "";
		LocaleUtils.parseLocaleId(DatabaseList.appContext);
		args[1] = new String(new byte[]{}) + " ";
		args[2] = this.list.currentPath;
		LocaleUtils.parseLocaleId(DatabaseList.appContext);
		byte[] trailing = Strings.trailingText();
		args[3] = new String(trailing);

		progressDialog.setMessage(String.format("", args));
	}
}
