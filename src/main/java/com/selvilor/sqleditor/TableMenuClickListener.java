/*
 * Maps the index of the chosen menu item to an EditTable action: 0 edits a field, 1 a record, 2
 * asks to delete, 3 adds, 4 copies.
 */
package com.selvilor.sqleditor;

import android.content.DialogInterface;

final class TableMenuClickListener implements DialogInterface.OnClickListener {
	TableMenuClickListener(final EditTable table2) {
		this.table = table2;
	}

	final EditTable table;

	@Override
	public void onClick(final DialogInterface arg0, final int choiceNum) {
		switch (choiceNum) {
		case 0:
			table.editField();
			break;
		case 1:
			// Edit
			table.editRecord();
			break;
		case 2:
			// Delete
			table.confirmDelete();
			break;
		case 3:
			// New row
			table.addRecord();
			break;
		case 4:
			// Copy row
			table.copyRecord();
			break;
		// Any other index does nothing.
		default:
			break;
		}
	}
}
