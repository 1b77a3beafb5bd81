/*
 * Click handler that passes the owning DatabaseList to the static DatabaseList.browse method.
 */
package com.selvilor.sqleditor;

import android.view.View;

final class RescanClickListener implements View.OnClickListener
{
	final DatabaseList list;

	RescanClickListener(final DatabaseList owner)
	{
		this.list = owner;
	}

	public final void onClick(final View view)
	{
		DatabaseList.browse(this.list);
	}
}
