/*
 * Launches SQLiteEditor with a launcher intent and lets it settle by sleeping a second and idling
 * the main looper. It then draws the window's decor view into a bitmap and saves it as a PNG.
 * Failures during start are printed rather than thrown, so a picture is written either way.
 */
package com.selvilor.sqleditor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: runs the launcher activity under Robolectric, as a device would start it,
 * and writes a picture of its screen to target/start.png. Run it with {@code mvn -q test -Dtest=Start};
 * the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.selvilor.sqleditor", SQLiteEditor.class.getName());
		ActivityController<SQLiteEditor> controller = Robolectric.buildActivity(SQLiteEditor.class, launch);
		try {
			controller.setup();
			// The sleep lets background threads started in setup post their work; idle then runs
			// what they posted on the main looper.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException e) {
			// Under this package name the app's tamper check is in force: its lists refuse their rows.
			System.out.println("The app stopped: " + e);
		}
		SQLiteEditor activity = controller.get();
		View screen = activity.getWindow().getDecorView();
		// The size comes from the layout done in setup; a width or height of 0 would make
		// createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// Relative to the working directory, so the target folder must exist.
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: " + file.getAbsolutePath());
	}
}
