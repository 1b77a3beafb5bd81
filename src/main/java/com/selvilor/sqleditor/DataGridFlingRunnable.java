/*
 * Advances a fling one frame at a time: while the grid's scroller still moves, it copies its
 * position into the grid's scroll offsets, redraws, and posts the grid's flingRunnable again; it
 * stops when computeScrollOffset returns false.
 */
package com.selvilor.sqleditor;

final class DataGridFlingRunnable
  implements Runnable {
  final DataGrid grid;

  DataGridFlingRunnable(DataGrid value)
  {
    grid = value;
  }

  @Override
  public final void run()
  {
    if (grid.scroller.computeScrollOffset())
    {
      grid.scrollX = grid.scroller.getCurrX();
      grid.scrollY = grid.scroller.getCurrY();
      grid.invalidate();
      grid.handler.post(grid.flingRunnable);
    }
  }

}
