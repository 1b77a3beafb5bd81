/*
 * Opens a chosen table of the inherited database in the EditTable activity, passing the database
 * URI, the table name and both permission commands as extras.
 */
package com.selvilor.sqleditor;

import android.content.Intent;

public class EditDatabase extends ViewDatabase {
  @Override
  protected final void openTable(final TableData tableItem) {
    final Intent intent = new Intent(appContext, EditTable.class);
    intent.setData(databaseUri);
    intent.putExtra("table", tableItem.getTableName());
    intent.putExtra("make_writeable_cmd", makeWriteableCmd);
    intent.putExtra("restore_permissions_cmd", restorePermissionsCmd);
    startActivityForResult(intent, 0);
  }
}
