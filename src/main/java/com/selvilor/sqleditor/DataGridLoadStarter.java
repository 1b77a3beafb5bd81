/*
 * When run, starts a new DataGridLoader thread that loads the grid's data off the calling thread.
 */
package com.selvilor.sqleditor;

final class DataGridLoadStarter
  implements Runnable {
  final DataGrid grid;

  DataGridLoadStarter(DataGrid value)
  {
      grid = value;
  }

  @Override
  public final void run()
  {
    (new DataGridLoader(this)).start();
  }
}
