/*
 * Rewrites the owner's progress dialog message with a heading, a prefix plus the currentPath being
 * searched, and a closing note.
 */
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
		args[0] = new String(Strings.progressMessage()) + "...";
		LocaleUtils.parseLocaleId(DatabaseList.appContext);
		args[1] = new String(new byte[] { 76, 111, 111, 107, 105, 110, 103, 32, 105, 110 }) + " ";
		args[2] = this.list.currentPath;
		LocaleUtils.parseLocaleId(DatabaseList.appContext);
		args[3] = new String(Strings.progressNote());

		// Blank lines separate the three parts, a period follows the note, and the space ending
		// args[1] separates the prefix from the path.
		progressDialog.setMessage(String.format("%s\n\n%s%s\n\n%s.", args));
	}
}
