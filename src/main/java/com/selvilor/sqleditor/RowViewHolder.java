/*
 * Holds the name, icon, date, size and permission views of one file-list row, so they can be kept
 * and reused together.
 */
package com.selvilor.sqleditor;

import android.widget.ImageView;
import android.widget.TextView;

public final class RowViewHolder
{
  TextView nameView;
  ImageView iconView;
  TextView dateView;
  TextView sizeView;
  TextView permsView;

  protected RowViewHolder()
  {
  }
}
