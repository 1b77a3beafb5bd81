/*
 * Holds one installed application's package name, source directory, label and icon size limits,
 * and loads its launcher icon on demand. The icon is fetched through the shared PackageManager
 * held in AppListFragment.packageManager. If it is a plain bitmap well over the limits, it is
 * shrunk to exactly the maximum width and height. It is then re-encoded as PNG and decoded again
 * into a new drawable for the given Resources.
 */
package com.selvilor.sqleditor;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class AppEntry {

    /**
     * Display label passed in by the caller; returned unchanged by getAppName.
     */
    private String appName;
    /**
     * Position assigned through setIndex; it stays 0 until that is called.
     */
    private int index;
    private String packageName;
    private String sourceDir;
    /**
     * Target width in pixels for a downscaled icon; together with maxHeight it forms both the
     * trigger for scaling and the exact output size.
     */
    private int maxWidth;
    private int maxHeight;

    public AppEntry() {
    }

    public AppEntry(String pkgName, String sourceDir, String appName, int maxWidth, int maxHeight) {
        packageName = pkgName;
        this.appName = appName;
        this.sourceDir = sourceDir;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Returns the package icon, a scaled copy of it, or null when the package is not installed. A
     * failure during scaling is swallowed, and the unscaled icon is returned instead.
     */
    public final Drawable loadScaledIcon(final Resources res) {
        Drawable icon = null;
        // Let's load the package icon from the PackageManager
        try {
            icon = AppListFragment.packageManager.getPackageInfo(packageName, 0).applicationInfo
                    .loadIcon(AppListFragment.packageManager);
            int intrinsicWidth = icon.getIntrinsicWidth();
            int intrinsicHeight = icon.getIntrinsicHeight();
            // An icon within both limits is returned as loaded, without any resampling.
            if (intrinsicWidth > this.maxWidth || intrinsicHeight > this.maxHeight) {
                // only bitmaps more than 30% over the maximum size are scaled down
                if (icon.getClass().equals(BitmapDrawable.class)) {
                    float widthQuotient = (float) intrinsicWidth / (float) this.maxWidth;
                    float heightQuotient = (float) intrinsicHeight / (float) this.maxHeight;
                    // Example with limits 72x72: a 96x96 icon gives 96/72 = 1.33, so it is scaled;
                    // a 90x90 icon gives 1.25 and is kept at its own size.
                    if (widthQuotient > 1.3 || heightQuotient > 1.3) {
                        try {
                            System.currentTimeMillis();
                            final BitmapDrawable bd = (BitmapDrawable) icon;
                            if (bd != null) {
                                // Scales to exactly maxWidth by maxHeight without keeping the
                                // aspect ratio, and with filtering off.
                                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                                        bd.getBitmap(), this.maxWidth, this.maxHeight, false);
                                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality argument of 50 has no effect on
                                // the pixels; the round trip only yields a freshly decoded Bitmap.
                                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
                                final Bitmap croppedBitmap = BitmapFactory
                                        .decodeStream(new ByteArrayInputStream(bos
                                                        .toByteArray())
                                        );
                                // Carries the density of the scaled bitmap over to the decoded
                                // one, so BitmapDrawable computes its intrinsic size from the same
                                // density.
                                croppedBitmap.setDensity(scaledBitmap.getDensity());
                                icon = new BitmapDrawable(res, croppedBitmap);
                                icon.getIntrinsicWidth();
                                icon.getIntrinsicHeight();
                            }
                        } catch (Exception e) {
                        }
                    }
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled or unknown package yields null, which callers must handle.
            icon = null;
        }
        return icon;
    }

    public final String getPackageName() {
        return packageName;
    }

    final void setIndex(final int index) {
        this.index = index;
    }

    public final String getAppName() {
        return appName;
    }

    public final String getSourceDir() {
        return sourceDir;
    }

}
