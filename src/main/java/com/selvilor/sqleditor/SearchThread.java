package com.selvilor.sqleditor;

import java.util.ArrayList;

final class SearchThread extends Thread {

  /**
   * Searches the given paths in the background.
   * 
   * @param databaseList2
   * @param searchPaths2
   */
  SearchThread(final DatabaseList databaseList2, final String searchPaths2) {
    super();
    databaseList = databaseList2;
    searchPaths = searchPaths2;
  }

  final DatabaseList databaseList;

  /**
   * Semi-colon separated list of paths to search.
   */
  private String searchPaths = null;

  /**
   * Specifies whether the search has been cancelled or not.
   */
  private volatile boolean cancelled = false;

  public final void cancel() {
    cancelled = true;
  }

  @Override
  public final void run() {
    // Cleared at the start of each run, so only a cancel() made after this point stops the search.
    cancelled = false;
    try {
      // Collect the files found in each of the given paths.
      ArrayList<FileEntry> m = new ArrayList<FileEntry>();
      for (String path : searchPaths.split(";")) {
        if (!cancelled) {
          // Each path gets its own deadline of timeoutMillis, counted from when that path's search
          // starts.
          DatabaseList.searchData(databaseList, m, path, System
              .currentTimeMillis() + databaseList.timeoutMillis);
        }
      }
      if (!cancelled) {
        // The new list replaces the old one only when it is strictly larger. Otherwise the found
        // files are dropped and only the progress is hidden.
        if (m.size() > databaseList.files.size()) {
          // We found more files than we already have, so use this list instead
          databaseList.files = m;
          databaseList.handler.post(databaseList.finishSearchRunnable);
          databaseList.handler.post(databaseList.refreshRunnable);
        } else {
          databaseList.handler.post(databaseList.hideProgressRunnable);
        }
        databaseList.handler.post(databaseList.searchDoneToast);
      }
    } catch (Exception e2) {
      // Search failed; the finally block still cleans up
    } finally {
      // Make sure the progress dialog is dismissed
      if (!cancelled) {
        databaseList.progressDialog.dismiss();
      }
      // Runs on success, failure and cancel. The dialog is dismissed only when the search was not
      // cancelled.
      databaseList.searchFinished();
    }
  }
}
