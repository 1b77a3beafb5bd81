package com.selvilor.sqleditor;

final class ViewTableRefreshRunnable
  implements Runnable
{
  final ViewTable table;

  ViewTableRefreshRunnable(ViewTable viewTable)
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
