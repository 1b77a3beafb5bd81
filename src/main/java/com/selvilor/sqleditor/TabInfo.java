/*
 * Pairs a tab tag with the fragment class to instantiate; arguments are always null.
 */
package com.selvilor.sqleditor;

import android.os.Bundle;

final class TabInfo {
	final Class clazz;
	final Bundle args;
	private final String tag;

	TabInfo(String tagName, Class fragmentClass) {
		tag = tagName;
		clazz = fragmentClass;
		args = null;
	}
}
