/*
 * Dialog click handler that does nothing for any button or item index, so the table is left
 * untouched.
 */
package com.selvilor.sqleditor;

import android.content.DialogInterface;

final class TableDialogNoOpListener implements DialogInterface.OnClickListener {
	final EditTable table;

	TableDialogNoOpListener(final EditTable table2) {
		this.table = table2;
	}

	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		// no-op
	}
}
