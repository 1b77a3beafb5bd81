/*
 * Dialog button handler that finishes the ViewTable activity, whichever button was pressed.
 */
package com.selvilor.sqleditor;

import android.content.DialogInterface;

final class ViewTableCloseListener
  implements DialogInterface.OnClickListener
{
  final ViewTable table;

  ViewTableCloseListener(ViewTable viewTable)
  {
    this.table = viewTable;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.table.finish();
  }
}
