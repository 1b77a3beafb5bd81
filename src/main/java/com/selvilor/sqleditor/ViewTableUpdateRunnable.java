package com.selvilor.sqleditor;

final class ViewTableUpdateRunnable
  implements Runnable
{
  final ViewTable table;

  ViewTableUpdateRunnable(ViewTable viewTable)
  {
    this.table = viewTable;
  }

  /**
   * Posts outOfMemoryWarning, so it runs on the thread of the table's handler.
   */
  public final void run()
  {
    this.table.handler.post(this.table.outOfMemoryWarning);
  }
}
