package com.selvilor.sqleditor;

final class DataGridLoader extends Thread {
  final DataGridLoadStarter task;

  DataGridLoader(DataGridLoadStarter grid)
  {
      task = grid;
  }

  @Override
  public final void run()
  {
    // Skips this run while another load has loading set.
    if (!task.grid.loading)
    {
      task.grid.loading = true;
      try
      {
        DataGrid.loadData(task.grid, task.grid.sortColumn, task.grid.sortAscending);
        DataGrid.markDataReady(task.grid);
        task.grid.loading = false;
        // Follow-up work runs only when the load was not cancelled. After out of memory,
        // pendingRunnable takes precedence. Otherwise callback runs only when rows were left
        // unread (the max-records limit was reached); it is posted because it builds a dialog.
        if (!task.grid.model.isCancelled())
        {
          task.grid.handler.post(task.grid.refreshRunnable);
          if (task.grid.outOfMemory && task.grid.pendingRunnable != null)
          {
            task.grid.pendingRunnable.run();
          }
          else if (!task.grid.model.isEndReached() && task.grid.callback != null)
          {
            task.grid.handler.post(task.grid.callback);
          }
        }
      }
      finally
      {
        // Clears loading even if the load throws, so later loads are not blocked.
        DataGrid.markDataReady(task.grid);
        task.grid.loading = false;
      }
    }
  }
}
