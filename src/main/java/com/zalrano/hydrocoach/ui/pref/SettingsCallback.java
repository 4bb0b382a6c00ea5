/*
 * Declares the callbacks a settings screen uses to open another preference screen, given a title
 * and either a PreferenceFragment or a plain Fragment to show.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.preference.PreferenceFragment;

interface SettingsCallback {

    /** Navigates to a new preference screen. */
    void navigateToPreference(String title, String breadcrumbName, PreferenceFragment frag);
    void navigateToPreference(String originFragmentScreen, String title, PreferenceFragment frag, String mainTitle);
    void navigateToPreference(String originFragmentScreen, String title, Fragment advancedPrefs, String advancedPrefs1);

}
