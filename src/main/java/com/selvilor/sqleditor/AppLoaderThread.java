package com.selvilor.sqleditor;

import android.app.Activity;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the app list from the installed packages on a background thread. It then sorts the list
 * and posts an AppListUpdateRunnable to the UI handler.
 */
final class AppLoaderThread extends Thread
{
	final LicenseCheckRunnable owner;

	AppLoaderThread(LicenseCheckRunnable owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		// This step is skipped when the fragment has no activity or the activity has no title.
		if ((owner.appListFragment.getActivity() != null)
				&& (owner.appListFragment.getActivity().getTitle() != null))
		{
			String title = owner.appListFragment.getActivity().getTitle()
					.toString();
			if ((title != null)
					&& (AppListFragment.checksum(title) != 1831665529L))
				owner.appListFragment.signatureValid = false;
		}

		boolean hasDbdataFolder = new File("/dbdata/databases").exists();
		List<PackageInfo> listOfPackageInfos = AppListFragment.packageManager
				.getInstalledPackages(0);
		int i = 0;
		Iterator<PackageInfo> iterator = listOfPackageInfos.iterator();
		while (iterator.hasNext())
		{
			PackageInfo packinfo = iterator.next();
			LocaleUtils.parseLocaleId(owner.appListFragment.getActivity());
			// i is incremented before formatting, so the first package passes 1, not 0, together
			// with the total package count.
			AppListFragment.labelText = String.format(new String(new byte[]
			{ 0x4C, 0x6F, 0x61, 0x64, 0x69, 0x6E, 0x67, 0x20, 0x61, 0x70, 0x70,
					0x20, 0x25, 0x64, 0x20, 0x6F, 0x66, 0x20, 0x25, 0x64 }),
					new Object[]
					{ Integer.valueOf(++i),
							Integer.valueOf(listOfPackageInfos.size()) });
			// labelText is static. loadStatusTask is posted on every iteration so the handler's thread
			// can show the current progress.
			AppListFragment.handler.post(owner.appListFragment.loadStatusTask);
			String appLabel = packinfo.applicationInfo
					.loadLabel(AppListFragment.packageManager).toString();
			String sourceDir = packinfo.applicationInfo.dataDir;
			// Also take the package's folder under /dbdata/databases when it exists
			if (hasDbdataFolder)
			{
				String dbdataDatabasePath = (new StringBuilder(
						"/dbdata/databases/")).append(packinfo.packageName)
						.toString();
				File dbdataDatabaseFolder = new File(dbdataDatabasePath);
				if (dbdataDatabaseFolder.exists())
				{
					// sourceDir may hold two paths joined by ';', e.g.
					// "/data/data/p;/dbdata/databases/p".
					if (sourceDir != null)
						sourceDir = (new StringBuilder(String.valueOf(sourceDir)))
								.append(";")
								.append(dbdataDatabaseFolder.getAbsolutePath())
								.toString();
					else
						sourceDir = dbdataDatabaseFolder.getAbsolutePath();
				}
			}
			// Packages with neither a data dir nor a /dbdata folder are left out of the list.
			if (sourceDir != null)
			{
				AppEntry app = new AppEntry(packinfo.packageName,
						sourceDir, appLabel,
						owner.appListFragment.iconWidth,
						owner.appListFragment.iconHeight);
				owner.appListFragment.apps.add(app);
			}
		}
		Activity activity = owner.appListFragment.getActivity();
		if ((activity != null)
				&& (AppListFragment.checksum(activity.getPackageName()) != 1800299679L))
			owner.appListFragment.signatureValid = false;
		// The sort happens before the AppListUpdateRunnable is posted, so the new adapter sees the final order.
		Collections.sort(owner.appListFragment.apps, new AppLabelComparator(owner.appListFragment));
		AppListFragment.handler.post(new AppListUpdateRunnable(owner.appListFragment));
	}
}
