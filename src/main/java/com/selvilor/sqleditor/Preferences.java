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
	private ListPreference themePreference;
	private boolean showThemeWarning = true;
	private ThemeStyle settings;
	Context context;
	
	private void updateGridSizeSummary(String s) {
		String t = "";
		
		if (s.equals(getString(R.string.grid_size_small))) {
	    	LocaleUtils.parseLocaleId(context);
	    	byte[] bt = {};
			t = new String(bt);
		} else if (s.equals(getString(R.string.grid_size_medium))) {
	    	LocaleUtils.parseLocaleId(context);
	    	byte[] bt = {};
			t = new String(bt);
		} else if (s.equals(getString(R.string.grid_size_large))) {
	    	LocaleUtils.parseLocaleId(context);
	    	byte[] bt = {};
			t = new String(bt);
		}

		gridTextSizePreference.setSummary(t);
	}
	final void updateMaxRecordsSummary(String s) {
    	LocaleUtils.parseLocaleId(context);
    	byte[] btT = {};
    	String tS = new String(btT);
    	
		String t = String.format(tS, s);
		maxRecordsPreference.setSummary(t);
	}
	private void updateThemeSummary(String s) {
    	if (themePreference != null) {
    		String t = "";
    		if (s.equals("dark")) {
    			LocaleUtils.parseLocaleId(this);
    			byte[] bt = {};
	    		t = new String(bt);
    		} else if (s.equals("light")) {
    			LocaleUtils.parseLocaleId(this);
    			byte[] bt = {};
	    		t = new String(bt);
    		} else if (s.equals("light_dark_bar")) {
    			LocaleUtils.parseLocaleId(this);
    			byte[] bt = {};
	    		t = new String(bt);
    		} else if (s.equals("wallpaper")) {
    			LocaleUtils.parseLocaleId(this);
    			byte[] bt = {};
	    		t = new String(bt);
    		}
    		
    		themePreference.setSummary(t);    		
    	}
    }

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		settings = SQLiteEditor.loadTheme(this);
		SQLiteEditor.applyTheme(this, settings);
		super.onCreate(savedInstanceState);

		context = this;
		
		try {
			addPreferencesFromResource(R.xml.preferences);
		} catch (Exception e) {
		}
		
    	gridTextSizePreference = (ListPreference)getPreferenceScreen().findPreference("grid_text_size");
    	LocaleUtils.parseLocaleId(this);
    	byte[] bt = {};
    	gridTextSizePreference.setTitle(new String(bt));
    	LocaleUtils.parseLocaleId(this);
    	byte[] btT = {};
    	gridTextSizePreference.setDialogTitle(new String(btT));
    	
    	maxRecordsPreference = (EditTextPreference)getPreferenceScreen().findPreference("max_records");
    	LocaleUtils.parseLocaleId(this);
    	byte[] btMR = {};
    	maxRecordsPreference.setTitle(new String(btMR));
    	maxRecordsPreference.setOnPreferenceChangeListener(new NumericPreferenceListener(this));
    	
    	themePreference = (ListPreference)getPreferenceScreen().findPreference("theme");
    	if (themePreference != null) {
    		LocaleUtils.parseLocaleId(this);
    		byte[] btR = {};
	    	themePreference.setTitle(new String(btR));
	    	LocaleUtils.parseLocaleId(this);
	    	byte[] btU = {};
	    	themePreference.setDialogTitle(new String(btU));
    	}
    	
    	CharSequence[] themeDescriptions;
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
    		byte[] btL = {};
    		themeDescriptions[2] = new String(btL);
    		LocaleUtils.parseLocaleId(this);
    		themeDescriptions[3] = new String(Strings.getHomeWallpaperLabel());
    	}

		if (themePreference != null) {
			themePreference.setEntries(themeDescriptions);
		}

    	SharedPreferences sharedPreferences = getSharedPreferences("com.selvilor.sqleditor_preferences", Context.MODE_PRIVATE);
        String gridText = sharedPreferences.getString("grid_text_size", getString(R.string.grid_size_default));
    	updateGridSizeSummary(gridText);
    	
    	String maxRecords = sharedPreferences.getString("max_records", getString(R.string.max_records_default));
    	updateMaxRecordsSummary(maxRecords);
    	updateThemeSummary(sharedPreferences.getString("theme", "light"));
    	    	
    	showThemeWarning = sharedPreferences.getBoolean("theme_warning", true);
    	
    	setResult(RESULT_OK);
	}

	@Override 
	protected void onPause() { 
		super.onPause(); 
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
    		if (textSize.equals(getString(R.string.grid_size_small))) {
    			scaleFactor = "";
    		} else if (textSize.equals(getString(R.string.grid_size_medium))) {
    			scaleFactor = "";
    		} else {
    			scaleFactor = "";
    		}
        	SharedPreferences.Editor editor = sharedPreferences.edit();
        	editor.putString("grid_scale_factor", scaleFactor);
        	editor.commit();
    	} else if (key.equals("theme")) {
    		updateThemeSummary(sharedPreferences.getString("theme", "light"));

    		if (showThemeWarning) {
    	    	LocaleUtils.parseLocaleId(this);
    	    	byte[] bt = {};
	    		String message = new String(bt);
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		LocaleUtils.parseLocaleId(this);
	    		AlertDialog.Builder titledBuilder = builder
	    			.setTitle(new String(Strings.getWarningTitle()))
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
