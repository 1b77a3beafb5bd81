/*
 * Serializable record of a file browser position: the current path (starting at "/"), listed
 * entries, selected index (-1 for none), a name, a databases-only flag and a stack of earlier
 * browse requests.
 */
package com.selvilor.sqleditor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Stack;

public final class DirectoryState
  implements Serializable
{
  public boolean databasesOnly;

  public String name;

  public ArrayList<FileEntry> entries = null;
  public int selectedIndex = -1;
  public String currentPath;
  public Stack<BrowseRequest> history;

  public DirectoryState()
  {
    currentPath = "/";
    history = new Stack<BrowseRequest>();
  }
}
