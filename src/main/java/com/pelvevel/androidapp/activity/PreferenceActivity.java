/*
 * Fills the platform's PreferenceActivity with the entries of the preferences XML resource when
 * the screen is created; the preference framework stores the chosen values.
 */
package com.pelvevel.androidapp.activity;

import android.os.Bundle;

import com.pelvevel.androidapp.R;

/**
 * Settings screen: distance unit, history icon and map type.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
