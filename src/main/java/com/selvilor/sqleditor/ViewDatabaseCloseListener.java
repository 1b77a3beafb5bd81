/*
 * Dialog button handler that finishes the ViewDatabase activity; the dialog and which are ignored.
 */
package com.selvilor.sqleditor;

import android.content.DialogInterface;

final class ViewDatabaseCloseListener
  implements DialogInterface.OnClickListener
{
  final ViewDatabase database;

  ViewDatabaseCloseListener(ViewDatabase viewDatabase)
  {
    this.database = viewDatabase;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.database.finish();
  }
}
