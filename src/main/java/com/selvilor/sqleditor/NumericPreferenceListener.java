/*
 * Accepts a preference edit only if it parses as a whole number; the parsed value is discarded and
 * the original string updates the max-records summary. A NumberFormatException shows a long toast
 * and returns false, which rejects the change.
 */
package com.selvilor.sqleditor;

import android.content.Context;
import android.preference.Preference;
import android.widget.Toast;

final class NumericPreferenceListener implements
		Preference.OnPreferenceChangeListener {
	final Preferences prefs;

	NumericPreferenceListener(Preferences prefs) {
		this.prefs = prefs;
	}

	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = true;
		try {
			String value = (String) newValue;
			Integer.parseInt(value);
			prefs.updateMaxRecordsSummary(value);
		} catch (NumberFormatException e) {
			Context context = prefs.context;
			LocaleUtils.parseLocaleId(prefs.context);
			Toast toast = Toast.makeText(
					context,
					new String(new byte[] { 80, 108, 101, 97, 115, 101, 32, 101, 110, 116, 101, 114, 32, 97, 32, 119, 104, 111, 108, 101, 32, 110, 117, 109, 98, 101, 114, 46 }),
					Toast.LENGTH_LONG);
			toast.show();
			result = false;
		}
		return result;
	}
}
