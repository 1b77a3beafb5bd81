/*
 * Background worker that drains the fragment's pendingApps, most recently queued entry first. For
 * each entry it loads a scaled icon and posts an IconSetter to the UI handler. It sleeps idleDelay
 * ms while the queue is empty and yieldDelay ms after each icon, and it stops once running is
 * cleared.
 */
package com.selvilor.sqleditor;

import android.graphics.drawable.Drawable;

final class IconLoaderThread extends Thread
{
	final AppListFragment owner;
	private final int idleDelay;
	private final int yieldDelay;
	boolean running;

	IconLoaderThread(AppListFragment owner)
	{
		this.owner = owner;
		idleDelay = 30;
		yieldDelay = 1;
		running = true;
	}

	public final void run()
	{
		while (running)
			try
			{
				// The size test runs without the lock as a quick check; the removal itself happens
				// under appsLock.
				if ((running) && (owner.pendingApps.size() > 0))
				{
					try
					{
						AppEntry app;
						owner.appsLock.lock();
						try
						{
							// Taking the last index removes the newest entry.
							int size = owner.pendingApps.size() - 1;
							app = (AppEntry) owner.pendingApps
									.get(size);
							owner.pendingApps.remove(size);
						}
						finally
						{
							owner.appsLock.unlock();
						}
						Drawable drawable = app
								.loadScaledIcon(AppListFragment.appContext
										.getResources());
						AppListFragment.handler
								.post(new IconSetter(app,
										owner.getListView(), drawable,
										AppListFragment.appContext
												.getResources()));
					} catch (Exception ex)
					{
						// A failure on one icon is printed and the loop goes on with the next.
						ex.printStackTrace();
					}

					if (running)
						Thread.sleep(yieldDelay);
				} else if (running)
					Thread.sleep(idleDelay);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
	}
}
