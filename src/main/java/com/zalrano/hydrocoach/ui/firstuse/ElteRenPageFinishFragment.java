/*
 * Shows the last page of the goal calculator: a suggested daily goal, two nearby preset goals and
 * a way to enter a custom goal. setGoals computes the goal from the host's answers and stores it,
 * with its type, in tags on the result view. The two preset buttons swap their tags with that
 * view, so whatever it holds when saveGoal runs is the goal that gets saved. A signed-in user's
 * save starts a query for the latest stored goal. Otherwise the choice is logged to analytics, a
 * sign-in starts, and an auth listener carries the goal onward.
 */
package com.zalrano.hydrocoach.ui.firstuse;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.analytics.BaseScreenTrackerV4Fragment;
import com.zalrano.hydrocoach.connections.AuthConnection;
import com.zalrano.hydrocoach.data.DatabaseRefs;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.model.goal.LifestyleInput;
import com.zalrano.hydrocoach.share.model.goal.ProfileInput;
import com.zalrano.hydrocoach.share.model.goal.WeatherInput;
import com.zalrano.hydrocoach.share.model.goal.WeightInput;
import com.zalrano.hydrocoach.share.utils.AgeUtils;
import com.zalrano.hydrocoach.share.utils.FlOzConverter;
import com.zalrano.hydrocoach.share.utils.VolumeConverter;
import com.zalrano.hydrocoach.util.LocaleUtils;
import com.zalrano.hydrocoach.util.goal.ElteRen;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import org.joda.time.b_2;

public class ElteRenPageFinishFragment extends BaseScreenTrackerV4Fragment implements View.OnClickListener, PageLifecycle {

    /**
     * Taken from the host activity in onCreate, so the activity must implement PageHost. It
     * supplies the unit, the profile answers, the sign-in state and the page navigation.
     */
    PageHost listener;

    TextView resultView;
    private Button firstGoalButton;
    private Button secondGoalButton;
    private TextView descriptionView;

    boolean metric = false;


    /**
     * Set when a save starts and released through clearAnimating; while it is true, onClick
     * ignores taps.
     */
    boolean animating;

    /**
     * Releases the click lock set by saveGoal and always returns false.
     */
    static boolean clearAnimating(ElteRenPageFinishFragment fragment) {
        fragment.animating = false;
        return false;
    }

    public static ElteRenPageFinishFragment newInstance() {
        return new ElteRenPageFinishFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listener = (PageHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goal_calculator_page_finish, container, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(getString(R.string.goal_calc_finish_title).toUpperCase());

        resultView = (TextView) view.findViewById(R.id.right_upper_menuitem);
        firstGoalButton = (Button) view.findViewById(R.id.button_goal_1);
        secondGoalButton = (Button) view.findViewById(R.id.button_goal_2);
        descriptionView = (TextView) view.findViewById(R.id.description);

        firstGoalButton.setOnClickListener(this);
        secondGoalButton.setOnClickListener(this);


        metric = LocaleUtils.usesMetric();

        view.findViewById(R.id.button_goal_more).setOnClickListener(this);
        view.findViewById(R.id.button_finish).setOnClickListener(this);

        return view;
    }

    Query userQuery = null;
    ValueEventListener userListener = null;
    boolean saved = false;

    private void saveGoal() {
        animating = true;
        // The chosen goal lives only in the result view's tags, so the swaps and the custom goal
        // path just rewrite those tags.
        Long goalNl = (Long) resultView.getTag(R.id.tag_goal_nl);
        Integer goalType = (Integer) resultView.getTag(R.id.tag_goal_type);

        if (goalNl == null || goalType == null) {
            return;
        }

        if (this.listener.isSignedIn()) {
            b_2 day = new b_2(this.listener.getDayStartMillis());


            // Ordered by key, ending at this day's key and limited to one entry, so the query
            // returns the latest goal entry on or before the day for UserQueryListener to handle.
            Query query = DatabaseRefs.getGoalRef().orderByKey().endAt(DatabaseRefs.getDayKey(day)).limitToLast(1);

            query.addListenerForSingleValueEvent(new UserQueryListener(this, day, goalType, goalNl));
        } else {
            // With no signed-in user, the goal and its type travel to AuthListener, which is
            // registered after the sign-in has started.
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(this.getContext());
            long goal = goalNl;
            int unit = listener.getUnit();
            int type = goalType;
            Bundle bundle = new Bundle();
            bundle.putLong("goal_ml", VolumeConverter.toMl(goal));
            bundle.putString("goal_formatted", tracker.formatAmount(unit, goal));
            bundle.putString("unit", AnalyticsTracker.getUnitName(unit));
            bundle.putString("page", AnalyticsTracker.getGoalTypeName(type));
            tracker.logEvent("goal_calc_finish_pressed", bundle);
            // Type 20 logs as predefined, 10 as custom and 30 as calculated; other types get only
            // the generic events.
            if (type == 20) {
                tracker.logEvent("goal_calc_finish_with_predefined", bundle);
            } else if (type == 10) {
                tracker.logEvent("goal_calc_finish_with_custom", bundle);
            } else if (type == 30) {
                tracker.logEvent("goal_calc_finish_with_calculated", bundle);
            }
            tracker.logGoalChanged(goal, unit, type, "goal_calc");

            AuthConnection.signIn(getContext());

            FirebaseAuth.getInstance().addAuthStateListener(new AuthListener(this, goalNl, goalType));
        }
    }


    @Override
    public void onClick(View view) {
        // Taps are ignored while the count-up animation runs and while a save is in progress.
        if (isAnimating()) {
            return;
        }

        if (animating) {
            return;
        }

        int id = view.getId();
        if (id == R.id.button_finish) {
            saveGoal();
        } else if (id == R.id.button_goal_more) {
            // Started from the activity, so the result goes to the activity rather than to this
            // fragment's onActivityResult.
            getActivity().startActivityForResult(CustomGoalActivity.newIntent(getActivity(), listener.getUnit()), 10582);
        } else if (id == R.id.button_goal_1) {
            applyGoalTags(firstGoalButton, resultView);
        } else if (id == R.id.button_goal_2) {
            applyGoalTags(secondGoalButton, resultView);
        }
    }

    /**
     * Swaps goal value and type between a button and the result view, so the old result becomes a
     * choice again. Nothing changes if any of the four tags is missing. The button gets the short
     * format and the result gets the value format.
     */
    private void applyGoalTags(Button goalButton, TextView resultView) {
        Long goalNl1 = (Long) goalButton.getTag(R.id.tag_goal_nl);
        Integer goalType1 = (Integer) goalButton.getTag(R.id.tag_goal_type);
        Long goalNl2 = (Long) resultView.getTag(R.id.tag_goal_nl);
        Integer goalType2 = (Integer) resultView.getTag(R.id.tag_goal_type);

        if (goalNl1 == null || goalNl2 == null || goalType1 == null || goalType2 == null) {
            return;
        }


        goalButton.setText(QuickGoalActivity.formatGoal(goalNl2, listener.getUnit(), metric));
        goalButton.setTag(R.id.tag_goal_nl, goalNl2);
        goalButton.setTag(R.id.tag_goal_type, goalType2);

        resultView.setText(QuickGoalActivity.formatGoalValue(goalNl1, listener.getUnit(), metric, true));
        resultView.setTag(R.id.tag_goal_nl, goalNl1);
        resultView.setTag(R.id.tag_goal_type, goalType1);
    }

    private void setGoals(boolean animate) {
        int unit = listener.getUnit();
        // A lifestyle of -1 is replaced by 10 before the calculation.
        int lifestyle = listener.getLifestyle() == -1 ? 10 : listener.getLifestyle();
        int weight = listener.getWeight();
        int age = listener.getAge();
        b_2 startDay = new b_2(-5364666000000L).C_();


        // Feeds the unit, age group, weight, lifestyle and a fixed weather value of 20 into the
        // calculation, with the inputs tied to the same start day, and keeps the summed amount.
        final long testGoal = new ElteRen(
                null,
                new ProfileInput(unit, AgeUtils.toAgeGroup(age)),
                new WeightInput(
                        startDay.C_().a,
                        weight,
                        null
                )
                ,
                new LifestyleInput(
                        startDay.a,
                        lifestyle
                )
                ,
                new WeatherInput(
                        startDay,
                        20
                )
        ).calculate().getSumAmount();


        long goalNl = testGoal;


        resultView.setTag(R.id.tag_goal_nl, goalNl);
        resultView.setTag(R.id.tag_goal_type, 30);

        if (animate) {
            // Cancels a running count-up so that two animators never write the result view at
            // once.
            if (isAnimating()) {
                animator.cancel();
            }
            String goalText = QuickGoalActivity.formatGoalValue(goalNl, unit, metric, false);
            // Counts the digits after the dot in the formatted goal. For "2.5" the index is 1 and
            // the length is 3, which gives one digit.
            int fractionDigits = 0;
            if (goalText != null && goalText.contains(".")) {
                int index = goalText.indexOf(".");
                fractionDigits = goalText.length() - index - 1;
            }
            int steps = 1;
            int targetValue;
            // Fluid ounces, unit 2, animate in whole fl oz. Other units animate toMl divided by
            // steps, where no digits uses 1000, one digit 100, two digits 10 and more digits 1. So
            // 2500 ml with one digit counts from 0 to 25.
            if (unit == 2) {
                targetValue = (int) FlOzConverter.toFlOz(goalNl);
                steps = 1;
            } else {
                if (fractionDigits == 0) {
                    steps = 1000;
                } else if (fractionDigits == 1) {
                    steps = 100;
                } else if (fractionDigits == 2) {
                    steps = 10;
                }
                targetValue = ((int) VolumeConverter.toMl(goalNl)) / steps;
            }
            animator = ValueAnimator.ofInt(0, targetValue);
            animator.setInterpolator(android.support.v4.view.b.f.a(0.4f, 0, 0.2f));
            animator.setDuration(750);
            // The animator counts only integers, so unit, steps and fractionDigits go to the
            // update listener along with it.
            animator.addUpdateListener(new AnimationUpdateListener(this, unit, steps, fractionDigits));
            animator.start();
        } else {
            resultView.setText(QuickGoalActivity.formatGoal(goalNl, unit, metric));
        }

        if (unit == 2) {
            descriptionView.setText(String.format("%s (fl oz)", getString(R.string.goal_calc_finish_subtitle).trim()));
        } else {
            descriptionView.setText(getString(R.string.goal_calc_finish_subtitle));
        }

        long[] presetGoals = QuickGoalActivity.getPresetGoals(unit);
        ArrayList<Long> sortedPresetGoalsList = new ArrayList<>();

        // A preset equal to the calculated goal is dropped, so no button repeats the result.
        for (long presetGoal : presetGoals) {
            if (presetGoal != goalNl) {
                sortedPresetGoalsList.add(presetGoal);
            }
        }

        // The first pick is nearest to the goal and the second is nearest to the first pick. With
        // presets 1500, 2000, 2500 and 3000 and a goal of 2200, the first pick is 2000. Then 1500
        // and 2500 tie at 500, and the earlier one, 1500, wins.
        long firstNearestGoal = closestValue(sortedPresetGoalsList, goalNl);
        // Long.valueOf selects remove(Object), which removes that value once instead of treating
        // it as an index.
        sortedPresetGoalsList.remove(Long.valueOf(firstNearestGoal));
        long secondNearestGoal = closestValue(sortedPresetGoalsList, firstNearestGoal);

        // The larger pick goes on the first button and the smaller on the second, so the example
        // gives 2000 and then 1500.
        firstGoalButton.setTag(R.id.tag_goal_nl, firstNearestGoal > secondNearestGoal ? firstNearestGoal : secondNearestGoal);
        firstGoalButton.setTag(R.id.tag_goal_type, 20);
        firstGoalButton.setText(QuickGoalActivity.formatGoal((Long) firstGoalButton.getTag(R.id.tag_goal_nl), unit, metric));

        secondGoalButton.setTag(R.id.tag_goal_nl, firstNearestGoal > secondNearestGoal ? secondNearestGoal : firstNearestGoal);
        secondGoalButton.setTag(R.id.tag_goal_type, 20);
        secondGoalButton.setText(QuickGoalActivity.formatGoal((Long) secondGoalButton.getTag(R.id.tag_goal_nl), unit, metric));
    }

    /**
     * Scans linearly for the smallest absolute difference. Ties keep the earliest index, and an
     * empty list throws from get(0).
     */
    private static long closestValue(ArrayList<Long> list, long searchValue) {
        long minDiff;
        int minIndex = 0;
        minDiff = Math.abs(list.get(0) - searchValue);
        for (int i = 1; i < list.size(); ++i) {
            long diff = Math.abs(list.get(i) - searchValue);
            if (diff < minDiff) {
                minIndex = i;
                minDiff = diff;
            }
        }
        return list.get(minIndex);
    }

    @Override
    public final void onPageSelected() {
        if (isAdded()) {
            hideKeyboard();
            setGoals(true);
        }
    }

    @Override
    public final void onPageSettled() {
    }

    @Override
    public final void onNextPressed() {
        if (isAdded()) {
            saveGoal();
        }
    }

    @Override
    public final void validatePage() {
    }

    @Override
    public final void onCustomGoalSelected(int goal, int unit) {
        if (isAdded() && listener != null) {
            hideKeyboard();

            // Fluid ounce goals go through fromFlOz, and any other unit is multiplied by
            // 1,000,000, so 2 becomes 2,000,000.
            long newGoal = unit == 2 ? VolumeConverter.fromFlOz((double) goal) : goal * 1000000L;

            if (listener.getUnit() != unit) {
                listener.setUnit(unit);
            }

            // Recalculates without animation in the possibly new unit, so the buttons hold fresh
            // presets before the custom goal is placed.
            setGoals(false);

            long currentGoal = (Long) resultView.getTag(R.id.tag_goal_nl);
            // The two swaps move the calculated goal to the first button and the first preset to
            // the second, dropping the second preset. The result view then takes the custom goal
            // as type 10. A custom goal equal to the calculated one leaves the page as setGoals
            // drew it.
            if (currentGoal != newGoal) {
                applyGoalTags(firstGoalButton, resultView);
                applyGoalTags(secondGoalButton, resultView);

                resultView.setText(QuickGoalActivity.formatGoal(newGoal, unit, metric));

                resultView.setTag(R.id.tag_goal_nl, newGoal);
                resultView.setTag(R.id.tag_goal_type, 10);
            }
        }
    }

    private ValueAnimator animator = null;

    private boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    private void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getView();
        if (view != null) {
            im.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public final String getScreenName() {
        return "ElteRenPageFinishFragment";
    }
}
