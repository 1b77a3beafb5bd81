/*
 * Orders FileEntry objects alphabetically by name, ignoring case, so "b.db" and "A.db" sort as
 * "A.db", "b.db".
 */
package com.selvilor.sqleditor;

import java.util.Comparator;

public final class FileNameComparator implements Comparator {

  public FileNameComparator(final DatabaseList databaseList2) {
    databaseList = databaseList2;
  }

  final DatabaseList databaseList;

  @Override
  public final int compare(final Object arg0, final Object arg1) {
    // Both arguments must be FileEntry instances, or the cast throws ClassCastException.
    FileEntry a = ((FileEntry) arg0);
    FileEntry b = ((FileEntry) arg1);
    return a.getName().compareToIgnoreCase(b.getName());
  }
}
