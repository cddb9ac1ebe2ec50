package com.file.managerhd;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen started from the drawer; its switch writes the show-hidden-files key to the
 * default preferences, which MainFragment reads.
 */
public class SettingPreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
