package com.selvilor.sqleditor;

import android.app.Activity;

final class LicenseCheckRunnable implements Runnable {
	LicenseCheckRunnable(final AppListFragment appListFragment2) {
		this.appListFragment = appListFragment2;
	}

	final AppListFragment appListFragment;

	@Override
	public void run() {
		// Compare the hash of the package name with the expected value
		Activity currentActivity = appListFragment.getActivity();
		// With no activity the check is skipped. Otherwise every screen is closed when the package
		// name hash differs from the expected constant.
		if (currentActivity != null
				&& AppListFragment
						.packageHash(currentActivity.getPackageName()) != 1800299679L) {
			AppListFragment.closeAll(appListFragment);
		}
		// Loading runs after the check either way. Without an available shell, it falls back to
		// the file browser.
		if (SQLiteEditor.shell.isAvailable()) {
			(new AppLoaderThread(this)).start();
		} else {
			AppListFragment.launchFileBrowser(appListFragment);
		}
	}
}
