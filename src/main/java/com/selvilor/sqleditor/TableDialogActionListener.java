package com.selvilor.sqleditor;

import android.content.DialogInterface;

final class TableDialogActionListener implements DialogInterface.OnClickListener {
	final EditTable table;

	TableDialogActionListener(final EditTable table2) {
		this.table = table2;
	}

	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		// Deletes all rows (those matching the filter, if set) whichever button or item was pressed.
		EditTable.clearTable(table);

	}
}
