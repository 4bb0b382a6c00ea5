/*
 * Declares what a registration step can ask its host to do: show or hide progress, jump to given
 * steps, move forward or back, skip registration, start the initial sync, finish, and hand out its
 * scroll view.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.widget.ScrollView;

/**
 * Callback for {@link RegistrationActivity} to navigate between registration steps.
 */
public interface OnRegistrationNavListener {

    void startProgress();

    void stopProgress();

    void toFirst(String tag);

    void toOverview(String tag);

    void toProfile(String tag, ProfileModel model);

    void goNext();

    void goBack(String tag);

    void skipRegistration();

    void performInitalSync();

    void toLifestyle(String tag, int step);

    void toRemindingTime(String tag, SleepingTimeModel sleepingTimeModel);

    void toDefaultCupSize(String tag);

    void done();

    ScrollView getScrollView();
}
