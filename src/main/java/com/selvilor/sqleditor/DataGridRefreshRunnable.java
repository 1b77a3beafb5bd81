/*
 * Replays the tap held in the grid's pendingEvent and then clears it, but only when the grid is
 * not scrolling; otherwise the event stays pending.
 */
package com.selvilor.sqleditor;

final class DataGridRefreshRunnable
  implements Runnable {
  final DataGrid grid;

  DataGridRefreshRunnable(DataGrid value)
  {
      grid = value;
  }

  @Override
  public final void run()
  {
    if (!grid.scrolling)
    {
      DataGrid.dispatchTap(grid, grid.pendingEvent);
      DataGrid.clearPendingEvent(grid);
    }
  }
}
