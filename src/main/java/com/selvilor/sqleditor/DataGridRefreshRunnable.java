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
    // Skipped while the user is scrolling.
    if (!grid.scrolling)
    {
      DataGrid.access$200(grid, grid.pendingEvent);
      DataGrid.access$2000(grid);
    }
  }
}
