/*
 * Orders FileEntry items for a browser listing. ".." is put ahead of other entries, and
 * directories are grouped apart from files. sortMode 0 compares lower-cased names, 1 dates, 2
 * sizes and 3 extension labels; ties fall back to the lower-cased name. descending reverses the
 * main key, while the ".." and folder rules mostly hold in both directions.
 */
package com.selvilor.sqleditor;

import java.util.Comparator;

public final class FileSortComparator implements Comparator {
  final BrowserFragment owner;
  private boolean descending;
  private int sortMode;
  private boolean foldersFirst;

  public FileSortComparator(BrowserFragment fragment) {
    owner = fragment;
    descending = false;
    sortMode = 0;
    foldersFirst = true;
  }

  @Override
  public final int compare(Object first, Object second) {
    long firstSize;
    long secondSize;
    int result = 0;
    FileEntry firstEntry = (FileEntry) first;
    FileEntry secondEntry = (FileEntry) second;
    // Size mode gives ".." and directories sentinel sizes so one numeric comparison places them:
    // ascending uses -3 and -2, below any file size of 0 or more, so ".." comes first, then
    // folders.
    if (sortMode == 2) {
      if (firstEntry.getName().equalsIgnoreCase("..")) {
        // Descending gives ".." Long.MAX_VALUE, which the reversal below turns into first place.
        if (!descending) {
          firstSize = -3L;
        } else {
          firstSize = Long.MAX_VALUE;
        }
      } else if (firstEntry.isDirectory()) {
        // Ascending keeps directories at -2 whatever foldersFirst is; descending puts them first
        // (MAX_VALUE) with foldersFirst, or last (-4 before reversal) without it.
        if (!descending) {
          firstSize = -2L;
        } else if (foldersFirst) {
          firstSize = Long.MAX_VALUE;
        } else {
          firstSize = -4L;
        }
      } else {
        firstSize = firstEntry.getSize();
      }

      if (secondEntry.getName().equalsIgnoreCase("..")) {
        if (!descending) {
          secondSize = -3L;
        } else {
          secondSize = Long.MAX_VALUE;
        }
      } else if (secondEntry.isDirectory()) {
        if (!descending) {
          secondSize = -2L;
        } else if (foldersFirst) {
          secondSize = Long.MAX_VALUE;
        } else {
          secondSize = -4L;
        }
      } else {
        secondSize = secondEntry.getSize();
      }

      // Equal sizes, including two directories that share a sentinel, fall back to lower-cased
      // name order, which descending does not reverse.
      if (firstSize == secondSize) {
        result = firstEntry.getName().toLowerCase().compareTo(secondEntry.getName().toLowerCase());
      } else {
        // Example: files of 10 and 20 bytes give -1; descending negates it to 1, so the 20-byte
        // file comes first.
        if (firstSize > secondSize) {
          result = 1;
        } else {
          result = -1;
        }
        if (descending) {
          result *= -1;
        }
      }
    } else if (!firstEntry.getName().equalsIgnoreCase(secondEntry.getName())) {
      // Handles any pair whose names differ ignoring case; ".." is checked before the descending
      // flip, so it leads in either direction. Names equal ignoring case compare as 0.
      if (firstEntry.getName().compareTo("..") == 0) {
        return -1;
      } else if (secondEntry.getName().compareTo("..") == 0) {
        return 1;
      } else if (foldersFirst && (firstEntry.isDirectory() || secondEntry.isDirectory()) &&
          (!firstEntry.isDirectory() || !secondEntry.isDirectory())) {
        // Only when exactly one entry is a directory; the directory goes first regardless of
        // descending.
        result = !firstEntry.isDirectory() ? 1 : -1;
      } else {
        // Any other sortMode value leaves result at 0, so the two entries compare as equal.
        switch (sortMode) {
          case 0:
            result = firstEntry.getName().toLowerCase().compareTo(secondEntry.getName().toLowerCase());
            break;

          case 1:
            // On equal dates the name result is returned directly and skips the descending flip;
            // case 3 does the same for equal extension labels.
            result = firstEntry.getDate().compareTo(secondEntry.getDate());
            if (result == 0) {
              return firstEntry.getName().toLowerCase().compareTo(secondEntry.getName().toLowerCase());
            } else {
              break;
            }

          case 3:
            result = firstEntry.getExtensionLabel().compareTo(secondEntry.getExtensionLabel());
            if (result == 0) {
              return firstEntry.getName().toLowerCase().compareTo(secondEntry.getName().toLowerCase());
            } else {
              break;
            }
        }
        if (descending) {
          result *= -1;
        }
      }
    }
    return result;
  }
}
