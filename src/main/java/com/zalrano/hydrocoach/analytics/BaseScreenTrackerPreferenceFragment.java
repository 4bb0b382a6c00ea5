/*
 * Gives preference fragments the same start-time screen tracking: the subclass-supplied name goes
 * to the tracker before the framework's start runs.
 */
package com.zalrano.hydrocoach.analytics;

import android.preference.PreferenceFragment;

public abstract class BaseScreenTrackerPreferenceFragment extends PreferenceFragment {

    public abstract String getScreenName();

    @Override
    public void onStart() {
        ScreenTracker.trackScreen(getActivity(), getScreenName());
        super.onStart();
    }
}
