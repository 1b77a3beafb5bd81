/*
 * Installs a fresh DatabaseListAdapter over the owner's current files list and clears the list
 * view's keep-screen-on flag.
 */
package com.selvilor.sqleditor;

final class SetAdapterRunnable implements Runnable
{
	final DatabaseList list;

	SetAdapterRunnable(final DatabaseList owner)
	{
		this.list = owner;
	}

	public final void run()
	{
		this.list.setListAdapter(new DatabaseListAdapter(this.list, DatabaseList.appContext, this.list.files));
		this.list.getListView().setKeepScreenOn(false);
	}
}
