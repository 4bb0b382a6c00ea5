/*
 * The age page of the goal calculator. It sets up one switcher field with two sets of limits: hard
 * ones from 6 to 122, which give errors, and soft ones from 13 to 90, which only warn. It fades a
 * background overlay while the user works with the field. A taken age goes to the host activity,
 * which stores it and moves to the next page. After the first entry, ageEntered keeps later edits
 * synced with the host and enables Next only while a value is typed.
 */
package app.elteren;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import app.events.EventHelper;
import app.base.BaseFragment;
import com.zalrano.hydrocoach.R;

public class UserProfile extends BaseFragment implements WeightListener, PageLifecycle {

    private PageHost listener;
    private boolean ageEntered = false;
    private View overlay;
    Runnable hideOverlayTask = new HideOverlayTask(this);
    EditTextUnitSwitcher valueSwitcher;
    /** The age field, as TaskRunner focuses it (the same view as valueSwitcher). */
    public EditTextUnitSwitcher inputLayout;

    public static UserProfile newInstance() {
        return new UserProfile();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must implement PageHost, or this cast fails; every later callback reaches
        // the host through listener.
        this.listener = (PageHost) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goal_calculator_page_age, container, false);
        valueSwitcher = (EditTextUnitSwitcher) view.findViewById(R.id.value_unit_switcher);
        inputLayout = valueSwitcher;

        overlay = view.findViewById(R.id.background_overlay);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(getString(R.string.register_profile_age_image_description).toUpperCase());

        int age = this.listener.getAge();
        int unitType = SwitcherUnit.AGE;
        new WeightRange();
        Context context = this.getContext();
        WeightRange errorRange = new WeightRange();
        errorRange.unit = 1;
        errorRange.maxMetric = 122;
        errorRange.maxImperial = 122;
        errorRange.minMetric = 6;
        errorRange.minImperial = 6;
        errorRange.noInputMessage = context.getString(R.string.age_validation_no_input);
        // The too-large error shows while typing (false), but the too-small one waits for submit
        // (true). So typing "1" on the way to "15" is not flagged as too young.
        WeightRange validatedErrorRange = errorRange.setTooMuchMessage(context.getString(R.string.age_validation_too_much), false).setTooLessMessage(context.getString(R.string.age_validation_too_less), true);
        new WeightRange();
        Context warningContext = this.getContext();
        WeightRange warningRange = new WeightRange();
        warningRange.unit = 1;
        warningRange.maxMetric = 90;
        warningRange.maxImperial = 90;
        warningRange.minMetric = 13;
        warningRange.minImperial = 13;
        warningRange.noInputMessage = warningContext.getString(R.string.age_validation_no_input);
        // The warning range passes false for both messages, so they show while typing. Per
        // WeightListener, a value such as 95 only warns and is still taken.
        valueSwitcher.setup(-1, age, unitType, validatedErrorRange,
                warningRange.setTooMuchMessage(warningContext.getString(R.string.age_validation_warning_too_much), false).setTooLessMessage(warningContext.getString(R.string.age_validation_warning_too_less), false), this);

        return view;
    }

    @Override
    public final void onInputStarted() {
        // Focus dims the overlay to 0.2; a taken or refused amount brings it back to 0.4, each
        // over 500 ms.
        fadeOverlay(0.2f);
    }

    @Override
    public final void onUnitChanged(int unit) {
    }

    @Override
    public final void onAmountChanged(int amount, int unit) {
        fadeOverlay(0.4f);
    }

    @Override
    public final void onAmountWarning(int amount, int unit) {
    }

    @Override
    public final void onAmountError(int amount, int unit) {
        fadeOverlay(0.4f);
    }

    @Override
    public final void onAmountCleared(int amount, int unit) {
    }

    @Override
    public final void onAmountEntered(int amount, int unit) {
        EventHelper tracker = EventHelper.getInstance(getContext());
        Bundle tParams = new Bundle();
        tParams.putInt("age", amount);
        tracker.logEvent("goal_calc_age_entered", tParams);
        // This is set before moving on, so that onInputChanged and onPageSelected follow edits
        // made after the first entry.
        ageEntered = true;
        this.listener.setAge(amount);
        this.listener.setNextEnabled(true);
        this.listener.goToNextPage();
    }

    @Override
    public final void onInputChanged() {
        // Before the first entry, typing leaves the host untouched. Here -1 means nothing is
        // typed: the stored age is kept and Next is disabled.
        if (this.ageEntered) {
            int age = valueSwitcher.getAmount();
            if (age != -1) {
                this.listener.setAge(age);
            }
            this.listener.setNextEnabled(age != -1);
        }
    }

    @Override
    public final void onCustomGoalSelected(int goal, int unit) {

    }

    private void fadeOverlay(float alpha) {
        ObjectAnimator backgroundAnimation = ObjectAnimator.ofFloat(this.overlay, "alpha", alpha);
        backgroundAnimation.setDuration(500);

        backgroundAnimation.setInterpolator(new DecelerateInterpolator(2.0f));
        backgroundAnimation.start();
    }

    @Override
    public final void onPageSelected() {
        // The page can be selected before its view exists, while valueSwitcher is still null.
        if (isAdded() && valueSwitcher != null) {
            valueSwitcher.setAmount(this.listener.getAge());
            valueSwitcher.refresh();
            if (ageEntered) {
                // The field is validated only after the first entry, so an untouched field does
                // not show the no-input message on arrival.
                valueSwitcher.validate(false);
            }
        }
    }

    @Override
    public final void onPageSettled() {
        if (isAdded() && valueSwitcher != null) {
            // hideOverlayTask runs 500 ms after the page settles, the same length as a fade.
            new Handler().postDelayed(hideOverlayTask, 500);
        }
    }

    @Override
    public final void onNextPressed() {
        if (isAdded()) {
            // submit runs the range checks and answers through onAmountEntered or onAmountError.
            valueSwitcher.submit();
        }
    }

    @Override
    public final void validatePage() {
        if (isAdded()) {
            valueSwitcher.validate(false);
        }
    }

    @Override
    public final String getScreenName() {
        return "ElteRenPageAgeFragment";
    }
}
