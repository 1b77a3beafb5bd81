/*
 * Builds the app's settings screen on the framework preference API, labelling the grid text size,
 * maximum records and theme entries with strings from byte arrays and the Strings helper. onCreate
 * applies the saved theme, inflates the preference XML, sets titles, builds the theme entries and
 * fills each summary from the values already stored. While the activity is resumed it listens for
 * changes. A new grid text size also stores a matching scale factor, and the first theme change
 * shows a notice whose shown state is persisted so it appears only once.
 */
package com.selvilor.sqleditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

public class Preferences
	extends PreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private ListPreference gridTextSizePreference;
	private EditTextPreference maxRecordsPreference; 
	/**
	 * May stay null if the inflated screen has no "theme" key, so every use of it is guarded.
	 */
	private ListPreference themePreference;
	/**
	 * Mirrors the stored "theme_warning" flag and is cleared after the notice is first shown.
	 */
	private boolean showThemeWarning = true;
	private ThemeStyle theme;
	/**
	 * Assigned in onCreate and read by the summary helpers, so those helpers must not run before
	 * onCreate sets it.
	 */
	Context context;
	
	/**
	 * Maps a stored size value to its label by comparing it against the three size string
	 * resources. A value matching none of them leaves the summary as an empty string.
	 */
	private void updateGridSizeSummary(String s) {
		String t = "";
		
		if (s.equals(getString(R.string.grid_size_small))) {
	    	LocaleUtils.parseLocaleId(context);
	    	byte[] bt = { 83, 109, 97, 108, 108 };
			t = new String(bt);
		} else if (s.equals(getString(R.string.grid_size_medium))) {
	    	LocaleUtils.parseLocaleId(context);
	    	byte[] bt = { 77, 101, 100, 105, 117, 109 };
			t = new String(bt);
		} else if (s.equals(getString(R.string.grid_size_large))) {
	    	LocaleUtils.parseLocaleId(context);
	    	byte[] bt = { 76, 97, 114, 103, 101 };
			t = new String(bt);
		}

		gridTextSizePreference.setSummary(t);
	}
	/**
	 * String.format substitutes the stored count s into the pattern held in the byte array.
	 */
	final void updateMaxRecordsSummary(String s) {
    	LocaleUtils.parseLocaleId(context);
    	byte[] btT = { 83, 104, 111, 119, 32, 97, 116, 32, 109, 111, 115, 116, 32, 37, 115, 32, 114, 101, 99, 111, 114, 100, 115 };
    	String tS = new String(btT);
    	
		String t = String.format(tS, s);
		maxRecordsPreference.setSummary(t);
	}
	/**
	 * Accepts the four stored keys "dark", "light", "light_dark_bar" and "wallpaper". Any other
	 * value sets an empty summary.
	 */
	private void updateThemeSummary(String s) {
    	if (themePreference != null) {
    		String t = "";
    		if (s.equals("dark")) {
    			LocaleUtils.parseLocaleId(this);
    			byte[] bt = { 68, 97, 114, 107 };
	    		t = new String(bt);
    		} else if (s.equals("light")) {
    			LocaleUtils.parseLocaleId(this);
    			byte[] bt = { 76, 105, 103, 104, 116 };
	    		t = new String(bt);
    		} else if (s.equals("light_dark_bar")) {
    			LocaleUtils.parseLocaleId(this);
    			byte[] bt = { 76, 105, 103, 104, 116, 32, 119, 105, 116, 104, 32, 100, 97, 114, 107, 32, 97, 99, 116, 105, 111, 110, 32, 98, 97, 114 };
	    		t = new String(bt);
    		} else if (s.equals("wallpaper")) {
    			LocaleUtils.parseLocaleId(this);
    			byte[] bt = { 72, 111, 109, 101, 32, 115, 99, 114, 101, 101, 110, 32, 119, 97, 108, 108, 112, 97, 112, 101, 114, 32, 97, 115, 32, 98, 97, 99, 107, 103, 114, 111, 117, 110, 100 };
	    		t = new String(bt);
    		}
    		
    		themePreference.setSummary(t);    		
    	}
    }

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loads and applies the theme before super.onCreate so the activity's views are created
		// with it.
		theme = SQLiteEditor.loadTheme(this);
		SQLiteEditor.applyTheme(this, theme);
		super.onCreate(savedInstanceState);

		context = this;
		
		try {
			addPreferencesFromResource(R.xml.preferences);
		} catch (Exception e) {
		}
		
    	gridTextSizePreference = (ListPreference)getPreferenceScreen().findPreference("grid_text_size");
    	LocaleUtils.parseLocaleId(this);
    	byte[] bt = { 71, 114, 105, 100, 32, 116, 101, 120, 116, 32, 115, 105, 122, 101 };
    	gridTextSizePreference.setTitle(new String(bt));
    	LocaleUtils.parseLocaleId(this);
    	byte[] btT = { 71, 114, 105, 100, 32, 116, 101, 120, 116, 32, 115, 105, 122, 101 };
    	gridTextSizePreference.setDialogTitle(new String(btT));
    	
    	maxRecordsPreference = (EditTextPreference)getPreferenceScreen().findPreference("max_records");
    	LocaleUtils.parseLocaleId(this);
    	byte[] btMR = { 77, 97, 120, 105, 109, 117, 109, 32, 114, 101, 99, 111, 114, 100, 115 };
    	maxRecordsPreference.setTitle(new String(btMR));
    	maxRecordsPreference.setOnPreferenceChangeListener(new NumericPreferenceListener(this));
    	
    	themePreference = (ListPreference)getPreferenceScreen().findPreference("theme");
    	if (themePreference != null) {
    		LocaleUtils.parseLocaleId(this);
    		byte[] btR = { 84, 104, 101, 109, 101 };
	    	themePreference.setTitle(new String(btR));
	    	LocaleUtils.parseLocaleId(this);
	    	byte[] btU = { 67, 104, 111, 111, 115, 101, 32, 97, 32, 116, 104, 101, 109, 101 };
	    	themePreference.setDialogTitle(new String(btU));
    	}
    	
    	CharSequence[] themeDescriptions;
    	// Below Ice Cream Sandwich the list offers three labels, otherwise four with an extra
    	// label in third place. ListPreference pairs entries with its entry values by index, so
    	// the count and order here must match the values the XML gives.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		themeDescriptions = new CharSequence[3];
    		LocaleUtils.parseLocaleId(this);
    		themeDescriptions[0] = new String(Strings.getDarkThemeLabel());
    		LocaleUtils.parseLocaleId(this);
    		themeDescriptions[1] = new String(Strings.getLightThemeLabel());
    		LocaleUtils.parseLocaleId(this);
    		themeDescriptions[2] = new String(Strings.getHomeWallpaperLabel());
    	} else {
    		themeDescriptions = new CharSequence[4];
    		LocaleUtils.parseLocaleId(this);
    		themeDescriptions[0] = new String(Strings.getDarkThemeLabel());
    		LocaleUtils.parseLocaleId(this);
    		themeDescriptions[1] = new String(Strings.getLightThemeLabel());
    		LocaleUtils.parseLocaleId(this);
    		byte[] btL = { 76, 105, 103, 104, 116, 32, 119, 105, 116, 104, 32, 100, 97, 114, 107, 32, 98, 97, 114 };
    		themeDescriptions[2] = new String(btL);
    		LocaleUtils.parseLocaleId(this);
    		themeDescriptions[3] = new String(Strings.getHomeWallpaperLabel());
    	}

		if (themePreference != null) {
			themePreference.setEntries(themeDescriptions);
		}

    	// This name follows the framework's default-preferences naming (package name plus
    	// "_preferences"), so it reads the same store the screen writes.
    	SharedPreferences sharedPreferences = getSharedPreferences("com.selvilor.sqleditor_preferences", Context.MODE_PRIVATE);
        String gridText = sharedPreferences.getString("grid_text_size", getString(R.string.grid_size_default));
    	updateGridSizeSummary(gridText);
    	
    	String maxRecords = sharedPreferences.getString("max_records", getString(R.string.max_records_default));
    	updateMaxRecordsSummary(maxRecords);
    	// Falls back to "light" when no theme has been saved yet.
    	updateThemeSummary(sharedPreferences.getString("theme", "light"));
    	    	
    	showThemeWarning = sharedPreferences.getBoolean("theme_warning", true);
    	
    	// Reports RESULT_OK to the calling activity however the screen is left.
    	setResult(RESULT_OK);
	}

	@Override 
	protected void onPause() { 
		super.onPause(); 
		// Listening stops while paused, so changes made outside this screen in that time produce
		// no callback here.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this); 
	}

	@Override 
	protected void onResume() { 
		super.onResume(); 
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this); 
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	if (key.equals("grid_text_size")) {
    		String textSize = sharedPreferences.getString(key, "1");
    		updateGridSizeSummary(textSize);
    		
    		String scaleFactor;
    		// Small maps to "1.0" and medium to "1.2". Every other value, including large and the
    		// "1" fallback if it matches neither resource, gets "1.4".
    		if (textSize.equals(getString(R.string.grid_size_small))) {
    			scaleFactor = "1.0";
    		} else if (textSize.equals(getString(R.string.grid_size_medium))) {
    			scaleFactor = "1.2";
    		} else {
    			scaleFactor = "1.4";
    		}
        	SharedPreferences.Editor editor = sharedPreferences.edit();
        	editor.putString("grid_scale_factor", scaleFactor);
        	// Writing "grid_scale_factor" fires this listener again with that key, which matches
        	// neither branch and so ends there.
        	editor.commit();
    	} else if (key.equals("theme")) {
    		updateThemeSummary(sharedPreferences.getString("theme", "light"));

    		// The flag is cleared and stored as false right after the notice is shown, so later
    		// theme changes in this or any later session skip it.
    		if (showThemeWarning) {
    	    	LocaleUtils.parseLocaleId(this);
    	    	byte[] bt = { 84, 104, 101, 32, 110, 101, 119, 32, 116, 104, 101, 109, 101, 32, 97, 112, 112, 108, 105, 101, 115, 32, 116, 111, 32, 115, 99, 114, 101, 101, 110, 115, 32, 111, 112, 101, 110, 101, 100, 32, 102, 114, 111, 109, 32, 110, 111, 119, 32, 111, 110, 46, 32, 83, 99, 114, 101, 101, 110, 115, 32, 97, 108, 114, 101, 97, 100, 121, 32, 111, 112, 101, 110, 32, 109, 97, 121, 32, 110, 101, 101, 100, 32, 116, 111, 32, 98, 101, 32, 114, 101, 111, 112, 101, 110, 101, 100, 46 };
	    		String message = new String(bt);
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		LocaleUtils.parseLocaleId(this);
	    		AlertDialog.Builder titledBuilder = builder
	    			.setTitle(new String(Strings.dialogTitle()))
	    			.setMessage(message);
	    		LocaleUtils.parseLocaleId(this);
	    		AlertDialog alert = titledBuilder
	    			.setPositiveButton(new String(Strings.getOkLabel()), null)
	    			.create();
	    		alert.show();
	    		showThemeWarning = false;
	    		
	            try {
		    		SharedPreferences.Editor editor = sharedPreferences.edit();
		    		editor.putBoolean("theme_warning", false);
		    		editor.commit();
	            } catch (Exception e) { }
    		}
    	}
	}
}
