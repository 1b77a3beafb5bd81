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
        DataGrid.access$100(task.grid, task.grid.adapter, task.grid.firstDraw);
        DataGrid.access$900(task.grid);
        task.grid.loading = false;
        // Follow-up work runs only when the model reports no error. After out of memory,
        // pendingRunnable takes precedence. Otherwise callback runs only for a non-empty model.
        if (!task.grid.model.hasError())
        {
          task.grid.handler.post(task.grid.refreshRunnable);
          if (task.grid.outOfMemory && task.grid.pendingRunnable != null)
          {
            task.grid.pendingRunnable.run();
          }
          else if (!task.grid.model.isEmpty() && task.grid.callback != null)
          {
            task.grid.callback.run();
          }
        }
      }
      finally
      {
        // Clears loading even if the load throws, so later loads are not blocked.
        DataGrid.access$900(task.grid);
        task.grid.loading = false;
      }
    }
  }
}
