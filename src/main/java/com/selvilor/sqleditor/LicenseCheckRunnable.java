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
		// With no activity the check is skipped. Otherwise the screen is closed when the package
		// name hash differs from the expected constant.
		if (currentActivity != null
				&& AppListFragment
						.checksum(currentActivity.getPackageName()) != 1800299679L) {
			currentActivity.finish();
		}
		// Loading runs after the check either way. Without su, the no-root view is shown instead.
		if (SQLiteEditor.shell.hasSu()) {
			(new AppLoaderThread(this)).start();
		} else {
			AppListFragment.handler.post(appListFragment.emptyStateTask);
		}
	}
}
