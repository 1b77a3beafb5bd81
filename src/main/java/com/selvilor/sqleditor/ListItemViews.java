package com.selvilor.sqleditor;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of a single list item.
 */
public final class ListItemViews {

  /**
   * Icon for file or directory.
   */
  ImageView icon;

  /**
   * File or directory name.
   */
  TextView text;

  /**
   * Both views start null and are filled in after construction.
   */
  protected ListItemViews() {
  }
}
