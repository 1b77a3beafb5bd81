/*
 * Requests a redraw of the grid when run, so a redraw can be posted as a handler task.
 */
package com.selvilor.sqleditor;

final class DataGridInvalidator
  implements Runnable {
  final DataGrid grid;

  DataGridInvalidator(DataGrid value)
  {
    grid = value;
  }

  @Override
  public final void run()
  {
    grid.invalidate();
  }
}
