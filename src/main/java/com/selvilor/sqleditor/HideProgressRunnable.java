/*
 * Ends the busy state on the owner: hides the title progress indicator, lets the screen sleep and
 * dismisses the progress dialog.
 */
package com.selvilor.sqleditor;

final class HideProgressRunnable implements Runnable
{
	final DatabaseList list;

	HideProgressRunnable(final DatabaseList owner)
	{
		this.list = owner;
	}

	public final void run()
	{
		this.list.setProgressBarIndeterminateVisibility(false);
		this.list.getListView().setKeepScreenOn(false);
		this.list.progressDialog.dismiss();
	}
}
