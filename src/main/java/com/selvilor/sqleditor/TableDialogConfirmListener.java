/*
 * Dialog click handler that deletes the selected row of its EditTable, whichever button or item
 * index arrives.
 */
package com.selvilor.sqleditor;

import android.content.DialogInterface;

final class TableDialogConfirmListener implements DialogInterface.OnClickListener {
	final EditTable table;

	TableDialogConfirmListener(final EditTable table2) {
		this.table = table2;
	}

	@Override
	public void onClick(final DialogInterface arg0, final int arg1) {
		EditTable.deleteSelectedRow(table);

	}
}
