package com.selvilor.sqleditor;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * Class used to set the icon of each available app.
 * 
 * <p>
 * IconSetter class.
 * </p>
 * 
 */
public final class IconSetter implements Runnable {

  /**
   * <p>
   * Constructor for IconSetter.
   * </p>
   * 
   * @param item
   *            a {@link com.selvilor.sqleditor.AppEntry}
   *            object.
   * @param listView
   *            a {@link android.widget.ListView}
   *            object.
   * @param icon
   *            a {@link android.graphics.drawable.Drawable} object.
   * @param res
   *            a
   *            {@link android.content.res.Resources}
   *            object.
   */
  public IconSetter(final AppEntry item, final ListView listView,
      final Drawable icon, final Resources res) {
    this.item = item;
    this.listView = listView;
    this.icon = icon;
    this.resources = res;
  }

  Drawable icon;
  Resources resources;

  private AppEntry item;

  private ListView listView;

  /** {@inheritDoc} */
  @Override
  public void run() {
    try {
      // The row is found by its package-name tag, so a row that no longer carries that tag gets no
      // icon.
      if (listView != null) {
        ImageView view = ((ImageView) listView
            .findViewWithTag(item.getPackageName()));
        if (view != null && icon != null) {
          view.setImageDrawable((icon));
        }
      }
    } catch (Exception e) {
      // Any failure is only printed, and the icon is left unset.
      e.printStackTrace();
    }
  }

}
