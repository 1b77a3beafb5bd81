/*
 * Runs Robolectric's paused main looper and the app's own threads until nothing is left to do.
 * Before every step it re-runs a supplied action, so the app's checks always read the flags the
 * tests set. startMain builds SQLiteEditor through create, start, postCreate, resume and visible,
 * settling between stages, and uses passMainChecks as that action. Other screens pass their own
 * action to show and settle.
 */
package com.selvilor.sqleditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support: runs the app's worker threads and its main looper until both rest. The app's tamper
 * check stays in force; after each step the given action sets the checks' own flags again, so a
 * test goes on behind the check.
 */
final class AppHost {
	private AppHost() {
	}

	/** Lets the app work until its threads are done and its main looper has nothing due soon. */
	static void settle(Runnable passChecks) {
		ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		// A hard limit of 30 seconds, so a looper that keeps posting work cannot hang a test. When
		// it runs out the method returns without failing.
		long end = System.currentTimeMillis() + 30000;
		// Counts idle rounds in a row. Three of them, about 60 ms with 20 ms pauses, end the loop,
		// because one idle round may only be a gap between worker posts.
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			passChecks.run();
			// A result of 0 is treated as an empty queue.
			long next = looper.getNextScheduledTaskTime().toMillis();
			// Only tasks due within one second are run. A task posted 5000 ms ahead counts as
			// idle, so a delayed timer does not keep the loop busy.
			if (next != 0 && next - SystemClock.uptimeMillis() < 1000) {
				// Runs one task at a time, so passChecks runs again before the next one.
				looper.runOneTask();
				quiet = 0;
			} else if (workersBusy()) {
				pause();
				quiet = 0;
			} else {
				pause();
				quiet++;
			}
		}
		// Sets the flags once more, so the caller's next step also starts with them set.
		passChecks.run();
	}

	/** Starts the main screen as the launcher does, each step behind the checks. */
	static ActivityController<SQLiteEditor> startMain() {
		return startMain(() -> {
		});
	}

	/** As startMain(), with a step right after create (the shell exists, no tab has loaded). */
	static ActivityController<SQLiteEditor> startMain(Runnable afterCreate) {
		// Static, so an earlier test's check may have cleared it: onCreate checks anew.
		SQLiteEditor.licenseValid = true;
		// Stops at create, so the caller's afterCreate runs before start, while no tab has loaded
		// yet.
		ActivityController<SQLiteEditor> main = Robolectric.buildActivity(SQLiteEditor.class).create();
		afterCreate.run();
		show(main, AppHost::passMainChecks);
		return main;
	}

	/** Takes a created screen on to visible, step by step behind its checks. */
	static void show(ActivityController<?> screen, Runnable passChecks) {
		settle(passChecks);
		screen.start();
		settle(passChecks);
		screen.postCreate(null).resume();
		settle(passChecks);
		// As ActivityController.visible(), without running the looper in one go: the rows are laid
		// out only after the checks' flags are set again.
		Activity activity = screen.get();
		// Fills mDecor with the window's decor view before makeVisible, which shows the decor held
		// in that field.
		ReflectionHelpers.setField(Activity.class, activity, "mDecor", activity.getWindow().getDecorView());
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "makeVisible");
		settle(passChecks);
	}

	/** The main screen's checks. */
	static void passMainChecks() {
		SQLiteEditor.licenseValid = true;
		// Each fragment field is static and may not exist yet, for example before its page is
		// made, so null ones are skipped.
		if (SQLiteEditor.appsFragment != null)
			SQLiteEditor.appsFragment.signatureValid = true;
		if (SQLiteEditor.filesFragment != null)
			SQLiteEditor.filesFragment.validPackage = true;
		if (SQLiteEditor.bookmarksFragment != null)
			SQLiteEditor.bookmarksFragment.integrityOk = true;
		if (SQLiteEditor.recentFragment != null)
			SQLiteEditor.recentFragment.signatureOk = true;
	}

	/**
	 * Treats any live thread whose class is in this app's package as a worker. IconLoaderThread is
	 * left out, so it never holds settle back.
	 */
	private static boolean workersBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getPackage() == AppHost.class.getPackage()
					&& !(t instanceof IconLoaderThread))
				return true;
		}
		return false;
	}

	private static void pause() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller. The loop goes on until it is quiet or
			// out of time.
			Thread.currentThread().interrupt();
		}
	}
}
