/*
 * Records a screen view under the subclass's screen name each time the fragment starts, before the
 * base start runs.
 */
package com.zalrano.hydrocoach.analytics;

import com.zalrano.hydrocoach.ui.BaseFragment;

public abstract class BaseScreenTrackerFragment extends BaseFragment {

    public abstract String getScreenName();

    @Override
    public void onStart() {
        ScreenTracker.trackScreen(getActivity(), getScreenName());
        super.onStart();
    }
}
