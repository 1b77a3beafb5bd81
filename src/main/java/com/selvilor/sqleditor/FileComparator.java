/*
 * Orders FileEntry objects for the file browser by name, date, size or extension, according to
 * sortMode. The constructor sets ascending order, name mode and folders first. The ".." entry is
 * kept at the top, and folders are grouped before files when foldersFirst is set.
 */
package com.selvilor.sqleditor;

import java.util.Comparator;

public final class FileComparator implements Comparator {

    final Browser browser;

    private boolean foldersFirst;
    private boolean descending;
    /**
     * 0 means name, 1 date, 2 size and 3 extension; any other value leaves folder and ".."
     * ordering in place but makes all remaining pairs compare equal.
     */
    private int sortMode;

    public FileComparator(final Browser browser) {
        this.browser = browser;
        descending = false;
        sortMode = 0;
        foldersFirst = true;
    }

    @Override
    public final int compare(final Object left, final Object right) {
        int outcome = 0;
        final FileEntry fleft = (FileEntry) left;
        final FileEntry fright = (FileEntry) right;
        // Size mode maps each entry to a numeric key. In ascending order ".." gets -3, a folder -2
        // and a file its size, so ".." comes first, then folders, then files by size. In
        // descending order ".." gets Long.MAX_VALUE, and a folder gets Long.MAX_VALUE with
        // foldersFirst or -4 without, so negating the comparison puts them first or, in the second
        // case, last.
        if (sortMode == 2) {
            long sizeleft = 0;
            long sizeright = 0;
            if (fleft.getName().equalsIgnoreCase("..")) {
                if (descending) {
                    sizeleft = Long.MAX_VALUE;
                } else {
                    sizeleft = -3;
                }
            } else {
                if (fleft.isDirectory()) {
                    if (descending) {
                        if (foldersFirst) {
                            sizeleft = Long.MAX_VALUE;
                        } else {
                            sizeleft = -4;
                        }
                    } else {
                        sizeleft = -2;
                    }
                } else {
                    sizeleft = fleft.getSize();
                }
            }
            if (fright.getName().equalsIgnoreCase("..")) {
                if (descending) {
                    sizeright = Long.MAX_VALUE;
                } else {
                    sizeright = -3;
                }
            } else {
                if (fright.isDirectory()) {
                    if (descending) {
                        if (foldersFirst) {
                            sizeright = Long.MAX_VALUE;
                        } else {
                            sizeright = -4;
                        }
                    } else {
                        sizeright = -2;
                    }
                } else {
                    sizeright = fright.getSize();
                }
            }
            // Equal keys, such as two folders, fall back to ascending case-insensitive name order;
            // that tie-break is not reversed by descending.
            if (sizeleft == sizeright) {
                outcome = fleft.getName().toLowerCase()
                        .compareTo(fright.getName().toLowerCase());
            } else {
                if (sizeleft > sizeright) {
                    outcome = 1;
                } else {
                    outcome = -1;
                }
                if (descending) {
                    outcome *= -1;
                }
            }
        } else {
            // In the other modes, names that are equal ignoring case compare as 0 before any date
            // or extension is checked.
            if (!fleft.getName().equalsIgnoreCase(fright.getName())) {
                // The ".." checks run before the descending flip, so ".." stays on top in both
                // directions.
                if (fleft.getName().compareTo("..") == 0) {
                    outcome = -1;
                } else {
                    if (fright.getName().compareTo("..") == 0) {
                        outcome = 1;
                    } else {
                        // Applies only when exactly one side is a directory; that side wins, and
                        // this is not reversed by descending either.
                        if (foldersFirst
                                && (fleft.isDirectory() || fright
                                .isDirectory())
                                && !(fleft.isDirectory() && fright.isDirectory())) {
                            if (fleft.isDirectory()) {
                                outcome = -1;
                            } else {
                                outcome = 1;
                            }
                        } else {
                            switch (sortMode) {
                                case 0:
                                    outcome = fleft.getName().toLowerCase()
                                            .compareTo(
                                                    fright.getName().toLowerCase());
                                    break;
                                case 1:
                                    outcome = fleft.getDate().compareTo(
                                            fright.getDate());
                                    // Equal dates return the ascending name order directly,
                                    // skipping the descending flip; the extension case below does
                                    // the same.
                                    if (outcome == 0) {
                                        return fleft.getName().toLowerCase()
                                                .compareTo(
                                                        fright.getName().toLowerCase());
                                    }
                                    break;
                                case 3:
                                    outcome = fleft.getExtensionLabel()
                                            .compareTo(fright.getExtensionLabel());
                                    if (outcome == 0) {
                                        return fleft.getName().toLowerCase()
                                                .compareTo(
                                                        fright.getName().toLowerCase());
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Example: in descending name order "b" against "a" gives a positive
                            // outcome, which becomes negative, so "b" sorts first.
                            if (descending) {
                                outcome *= -1;
                            }
                        }
                    }
                }
            }
        }
        return outcome;
    }
}
