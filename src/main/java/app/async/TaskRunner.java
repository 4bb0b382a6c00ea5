/*
 * Runs one small UI task chosen by an integer kind, on a target object cast to the type that kind
 * expects, so a kind paired with the wrong target makes run throw ClassCastException. Most
 * branches return early when a fragment is detached or a view is missing. Kinds 24, 19, 20, 21 and
 * 22 form a timeout chain for the diary pager: each clears one pending value, cancels the shared
 * timeout timer, marks that value loaded and starts the next observation, ending with a page
 * refresh.
 */
package app.async;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.diary.DiaryPagerFragment;
import app.diary.DiaryFragment;
import app.diary.RefreshTimerTask;
import app.elteren.GoalInputFragment;
import app.elteren.UserProfile;
import app.handler.DayRange;
import app.runtime.AppConfig;
import app.ui.setup.WeightChooserDialog;

import com.zalrano.hydrocoach.ui.uicomponents.ExtendedViewPager;

import java.util.Timer;

/** Runs one of several small tasks on its target, chosen by kind. */
public final class TaskRunner implements Runnable {
    /**
     * Selects which branch of run() executes: 18 shows the keyboard for WeightChooserDialog,
     * 19-24 are the DiaryPagerFragment load timeouts (target RefreshTimerTask), 25 the periodic
     * refresh of DiaryFragment, 27 (GoalInputFragment) and any other kind (UserProfile) the
     * keyboard for the goal calculator's weight and age pages.
     */
    public final int kind;
    /**
     * Holds the object the chosen kind acts on; its runtime type must be the one that kind casts
     * to.
     */
    public final Object target;

    @Override
    public final void run() {
        switch (this.kind) {
            case 18:
                WeightChooserDialog weightChooserDialog = (WeightChooserDialog) this.target;
                View view = weightChooserDialog.input;
                // A null input view, or one without a context, means nothing is shown.
                if (view != null && view.getContext() != null) {
                    // Looks up Context.INPUT_METHOD_SERVICE; flag 1 in showSoftInput is
                    // SHOW_IMPLICIT, an implicit rather than forced request.
                    InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService("input_method");
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(view, 1);
                        return;
                    }
                    return;
                }
                return;
            case 19:
                RefreshTimerTask refreshTimerTask = (RefreshTimerTask) this.target;
                DiaryPagerFragment diaryPagerFragment = refreshTimerTask.fragment;
                // The lifestyle load timed out: its value is dropped, the timer stopped and the
                // step counted as loaded, and the chain goes on to weather.
                diaryPagerFragment.lifestyle = null;
                Timer timer = diaryPagerFragment.timeoutTimer;
                if (timer != null) {
                    timer.cancel();
                }
                diaryPagerFragment.lifestyleLoaded = true;
                diaryPagerFragment.observeWeather();
                return;
            case 20:
                RefreshTimerTask refreshTimerTask2 = (RefreshTimerTask) this.target;
                DiaryPagerFragment diaryPagerFragment2 = refreshTimerTask2.fragment;
                // Weather timed out; the chain continues with pregnancy.
                diaryPagerFragment2.weather = null;
                Timer timer2 = diaryPagerFragment2.timeoutTimer;
                if (timer2 != null) {
                    timer2.cancel();
                }
                diaryPagerFragment2.weatherLoaded = true;
                diaryPagerFragment2.observePregnancy();
                return;
            case 21:
                RefreshTimerTask refreshTimerTask3 = (RefreshTimerTask) this.target;
                DiaryPagerFragment diaryPagerFragment3 = refreshTimerTask3.fragment;
                // Pregnancy timed out; the chain continues with nursing.
                diaryPagerFragment3.pregnancy = null;
                Timer timer3 = diaryPagerFragment3.timeoutTimer;
                if (timer3 != null) {
                    timer3.cancel();
                }
                diaryPagerFragment3.pregnancyLoaded = true;
                diaryPagerFragment3.observeNursing();
                return;
            case 22:
                RefreshTimerTask refreshTimerTask4 = (RefreshTimerTask) this.target;
                DiaryPagerFragment diaryPagerFragment4 = refreshTimerTask4.fragment;
                // Nursing is the last step, so instead of observing more, the current page is
                // refreshed with whatever values did arrive.
                diaryPagerFragment4.nursing = null;
                Timer timer4 = diaryPagerFragment4.timeoutTimer;
                if (timer4 != null) {
                    timer4.cancel();
                }
                diaryPagerFragment4.nursingLoaded = true;
                diaryPagerFragment4.refreshCurrentPage();
                return;
            case 23:
                // The target-interval step is handled by a static helper of the fragment instead
                // of inline.
                DiaryPagerFragment.observeTargetInterval(((RefreshTimerTask) this.target).fragment);
                return;
            case 24:
                RefreshTimerTask refreshTimerTask5 = (RefreshTimerTask) this.target;
                DiaryPagerFragment diaryPagerFragment5 = refreshTimerTask5.fragment;
                // Weight is the first step of the chain shown here; on timeout it continues with
                // lifestyle.
                diaryPagerFragment5.actualWeight = null;
                Timer timer5 = diaryPagerFragment5.timeoutTimer;
                if (timer5 != null) {
                    timer5.cancel();
                }
                diaryPagerFragment5.weightLoaded = true;
                diaryPagerFragment5.observeLifestyle();
                return;
            case 25:
                DiaryFragment diaryFragment = (DiaryFragment) this.target;
                // Refreshes only while the fragment is attached, the pager sits on item 1999 and
                // the config reports ready; otherwise the task ends without scheduling another
                // refresh.
                if (diaryFragment.isAdded() && diaryFragment.viewPager.getCurrentItem() == 1999 && AppConfig.isReady()) {
                    DayRange dayRange = diaryFragment.settings;
                    // A null settings object, or a range that still contains the current time,
                    // keeps the page live: it is updated and the next refresh scheduled. Otherwise
                    // the pager is flagged for a pending refresh and a config reload is requested,
                    // again without rescheduling.
                    if (dayRange == null || dayRange.range.containsNow()) {
                        diaryFragment.getCurrentPage().notifyPageUpdate();
                        diaryFragment.scheduleRefresh();
                        return;
                    }
                    if (diaryFragment.isAdded()) {
                        ExtendedViewPager extendedViewPager = diaryFragment.viewPager;
                        if (extendedViewPager != null) {
                            extendedViewPager.pendingRefresh = true;
                        }
                    }
                    AppConfig.requestReload();
                    return;
                }
                return;
            case 27:
                GoalInputFragment goalInputFragment = (GoalInputFragment) this.target;
                if (goalInputFragment.isAdded()) {
                    View goalInput = goalInputFragment.inputLayout;
                    // Focus must be granted before the keyboard is requested; a null layout or
                    // refused focus leaves it hidden. requireContext is reached only after isAdded
                    // returned true.
                    if (goalInput != null && goalInput.requestFocus()) {
                        ((InputMethodManager) goalInputFragment.requireContext().getSystemService("input_method")).showSoftInput(goalInputFragment.inputLayout.getEditText(), 1);
                        return;
                    }
                    return;
                }
                return;
            default:
                UserProfile userProfile = (UserProfile) this.target;
                if (userProfile.isAdded()) {
                    View profileInput = userProfile.inputLayout;
                    // Same steps as kind 27, but the context comes from getContext.
                    if (profileInput != null && profileInput.requestFocus()) {
                        ((InputMethodManager) userProfile.getContext().getSystemService("input_method")).showSoftInput(userProfile.inputLayout.getEditText(), 1);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Stores target and kind as given; nothing here checks that they belong together.
     */
    public TaskRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
