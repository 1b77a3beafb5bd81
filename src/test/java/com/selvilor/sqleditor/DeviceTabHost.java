/*
 * Registers empty Robolectric shadows for TabHost and its TabSpec. Having no @Implementation
 * methods, they let the calls reach the real framework classes.
 */
package com.selvilor.sqleditor;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the tab host and its tab specs run their own Android code, as on a device, in place of
 * Robolectric's record-only shadows, which never put the tab labels on screen. Named in
 * robolectric.properties.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
