package com.selvilor.sqleditor;

import java.util.Comparator;

public final class AppLabelComparator
  implements Comparator
{
  final AppListFragment owner;

  public AppLabelComparator(AppListFragment appListFragment)
  {
    this.owner = appListFragment;
  }

  /**
   * Orders entries by app name ignoring case, e.g. "abc" sorts before "Abd".
   */
  public final int compare(Object first, Object second)
  {
    AppEntry firstEntry = (AppEntry)first;
    AppEntry secondEntry = (AppEntry)second;
    return firstEntry.getAppName().compareToIgnoreCase(secondEntry.getAppName());
  }
}
