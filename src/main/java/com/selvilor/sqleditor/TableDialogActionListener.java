package com.selvilor.sqleditor;

import android.content.DialogInterface;

final class TableDialogActionListener implements DialogInterface.OnClickListener {
	final EditTable table;

	TableDialogActionListener(final EditTable table2) {
		this.table = table2;
	}

	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		// Toggles the value whichever button or item was pressed.
		table.toggleBooleanValue();

	}
}
