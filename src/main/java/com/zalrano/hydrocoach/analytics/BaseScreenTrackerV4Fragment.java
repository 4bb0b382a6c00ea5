/*
 * Base fragment that reports the subclass's screen name to analytics on every start, before the
 * superclass start logic runs.
 */
package com.zalrano.hydrocoach.analytics;

public abstract class BaseScreenTrackerV4Fragment extends com.zalrano.hydrocoach.ui.BaseFragmentV4{

    public abstract String getScreenName();

    @Override
    public void onStart(){
        AnalyticsTracker3.trackScreen(this.getActivity(), getScreenName());
        super.onStart();
    }
}
