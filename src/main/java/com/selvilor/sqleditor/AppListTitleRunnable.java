/*
 * Copies the static AppListFragment.labelText into the fragment's loadStatus view, for posting to
 * the UI handler.
 */
package com.selvilor.sqleditor;

final class AppListTitleRunnable
implements Runnable{
   final AppListFragment owner;

   AppListTitleRunnable(AppListFragment appListFragment)
   {
      owner = appListFragment;
   }

   public final void run()
   {
      owner.loadStatus.setText(AppListFragment.labelText);
   }
}
