/*
 * Lets the user pick a gender on a goal calculator page and stores it in the PageHost activity.
 * The female and male buttons carry tags 1 and 2. A tap logs an analytics event, stores the value
 * and moves to the next page. Pressing next and validating both go through applySelection. It
 * either enables next or, while the gender is still -1, shakes both buttons.
 */
package com.zalrano.hydrocoach.ui.firstuse;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.analytics.BaseScreenTrackerV4Fragment;
import com.zalrano.hydrocoach.pro.R;

public class ElteRenPageGenderFragment extends BaseScreenTrackerV4Fragment implements View.OnClickListener, PageLifecycle {

    private PageHost listener;

    private View femaleButton;
    private View maleButton;

    private ObjectAnimator femaleAnimator = null;
    private ObjectAnimator maleAnimator = null;


    public static ElteRenPageGenderFragment newInstance() {
        return new ElteRenPageGenderFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listener = (PageHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goal_calculator_page_gender, container, false);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(getString(R.string.preference_profile_gender_title).toUpperCase());

        femaleButton = view.findViewById(R.id.button_female);
        // The tags hold the gender values that onClick reads back and stores.
        femaleButton.setTag(1);
        femaleButton.setOnClickListener(this);
        maleButton = view.findViewById(R.id.button_male);
        maleButton.setTag(2);
        maleButton.setOnClickListener(this);

        updateSelection();

        return view;
    }

    private void updateSelection() {
        // -1 clears both buttons; any value other than -1, 1 or 2 leaves the selection as it was.
        int gender = this.listener.getGender();
        if (gender == -1) {
            femaleButton.setSelected(false);
            maleButton.setSelected(false);
        } else if (gender == 1) {
            femaleButton.setSelected(true);
            maleButton.setSelected(false);
        } else if (gender == 2) {
            femaleButton.setSelected(false);
            maleButton.setSelected(true);
        }
    }

    @Override
    public final void onPageSettled() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_female || id == R.id.button_male) {
            // The tag is an Integer that is parsed through its string form; any value other than 1
            // or 2 would be logged as empty.
            int value = Integer.parseInt(String.valueOf(view.getTag()));

            // Obtain the shared Tracker instance.
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(view.getContext());
            Bundle bundle = new Bundle();
            bundle.putString("gender", value == 1 ? "female" : value == 2 ? "male" : "empty");
            tracker.logEvent("goal_calc_gender_selected", bundle);


            listener.setGender(value);

            applySelection(true);
        }
    }

    @Override
    public final void onPageSelected() {
        if (isAdded()) {
            // Hides the keyboard left open by an earlier page when this page is shown; this is
            // skipped before the view exists.
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = getView();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public final void onNextPressed() {
        if (isAdded()) {
            applySelection(true);
        }
    }

    @Override
    public final void validatePage() {
        if (isAdded()) {
            // Validation only enables next and does not leave the page.
            applySelection(false);
        }
    }

    @Override
    public final void onCustomGoalSelected(int goal, int unit) {

    }

    /**
     * Refreshes the buttons and then needs a stored gender. At -1 it shakes the buttons and
     * returns false; otherwise next is enabled and, if goNext is set, the host moves on.
     */
    private boolean applySelection(boolean goNext) {
        updateSelection();
        if (listener.getGender() == -1) {
            startAnimations();
            return false;
        }

        listener.setNextEnabled(true);
        if (goNext) {
            listener.goToNextPage();
        }
        return true;
    }

    private void startAnimations() {
        // Each field keeps one animator for one button, so repeated failures restart the same
        // shake.
        femaleAnimator = animateShake(maleButton, femaleAnimator);
        maleAnimator = animateShake(femaleButton, maleAnimator);
    }

    /**
     * Builds the rotation animator on first use, swinging between -5 and 5 degrees and back to 0
     * over 750 ms. Later calls ignore the view passed in and only restart the cached animator.
     */
    private static ObjectAnimator animateShake(View button, ObjectAnimator animator) {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(button, "rotation", 0, -5, 5, -5, 5, -5, 0);
            animator.setInterpolator(android.support.v4.view.b.f.a(0.4f, 0, 0.2f));
            animator.setDuration(750);
        }

        animator.start();

        return animator;
    }

    @Override
    public final String getScreenName() {
        return "ElteRenPageGenderFragment";
    }
}
