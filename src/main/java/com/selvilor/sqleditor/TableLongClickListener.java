/*
 * Long-press handler that opens the record context menu of its EditTable, whichever view was
 * pressed.
 */
package com.selvilor.sqleditor;

import android.view.View;

	final class TableLongClickListener implements View.OnLongClickListener {
		TableLongClickListener(final EditTable editTable) {
			table = editTable;
		}

		final EditTable table;

		@Override
		public boolean onLongClick(final View target) {
			EditTable.showRecordContextMenu(table);
			// Returning true tells Android the long press was handled.
			return true;
		}
	}
