/*
 * Installs a fresh AppListAdapter over the fragment's apps list, restores the saved list position
 * and shows the select-app text. It is posted to the UI handler once the app list has been built.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.view.View;

final class AppListUpdateRunnable
  implements Runnable
{
  final AppListFragment owner;

  AppListUpdateRunnable(AppListFragment appListFragment)
  {
    this.owner = appListFragment;
  }

  public final void run()
  {
    try
    {
      this.owner.setListAdapter(new AppListAdapter(this.owner, AppListFragment.appContext, this.owner.apps));
      // A negative savedListPosition skips the restore; only values from 0 to apps.size() are
      // applied.
      if ((this.owner.savedListPosition >= 0) && (this.owner.savedListPosition <= this.owner.apps.size()))
        this.owner.getListView().setSelection(this.owner.savedListPosition);
      Activity activity = this.owner.getActivity();
      if ((activity != null) && (AppListFragment.checksum(activity.getPackageName()) != 1800299679L))
        this.owner.signatureValid = false;
      // getView() returns null once the fragment's view is gone, and the resulting exception is
      // swallowed by the empty catch.
      View view = this.owner.getView().findViewById(R.id.select_app_text);
      if (view != null)
        view.setVisibility(View.VISIBLE);
    }
    catch (Exception e)
    {
    }
  }
}
