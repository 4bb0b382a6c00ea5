/*
 * Shows the last page of the ElteRen flow: a calculated daily goal in the main text view, two
 * preset alternatives on the lower and upper buttons, and buttons for a custom value and for
 * finishing. refreshAmounts reads the answers kept on the host ElteRenActivity (unit, activity
 * level, age and weight) and runs GoalSumQuery. It then writes each shown amount and its type into
 * view tags. swapValues and onValueSelected only move those tags between views, and
 * onFinishPressed reads the main view's tags back. The tags are therefore the shared state, so
 * refreshAmounts has to run (onPageShown calls it) before swapping or finishing has anything to
 * act on. Finishing either stores the goal for the date of an existing goal, or logs analytics
 * events and hands the amount to an auth state listener.
 */
package app.elteren;

import F1.t_2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.s;

import app.events.EventHelper;
import app.base.BaseFragment;
import app.goal.GoalSumQuery;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;
import com.zalrano.hydrocoach.ui.firstuse.CustomGoalActivity;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;
import com.google.firebase.auth.FirebaseAuth;
import app.intake.tasks.DataListener;
import app.intake.tasks.ValueCallbackHandler;
import app.paths.PathBuilder;
import format.GoalFormatter;
import app.model.ActivityLevel;
import app.units.GoalUnitConverter;
import app.units.UnitType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Every method below casts host to ElteRenActivity, so the fragment has to be hosted by that
 * activity; the cast in onCreate alone accepts any ElteRenHost.
 */
public class ElteRenFinishFragment extends BaseFragment implements View.OnClickListener, ElteRenPage {
    public TextView resultView;
    public Button lowerButton;
    public Button upperButton;
    public ElteRenHost host;
    /**
     * Set by onFinishPressed and never cleared in this class; once it is true, onClick ignores
     * every button.
     */
    public boolean finishing = false;
    /**
     * Computed from the default locale in onCreateView and passed to every GoalFormatter call.
     */
    public boolean rightToLeft = false;
    public t_2 pendingCallback = null;
    public DataListener pendingRequest = null;
    /**
     * The count-up animation started by refreshAmounts(true); while it runs, onClick ignores taps,
     * and a new animated refresh cancels it first.
     */
    public ValueAnimator countAnimator = null;

    @Override
    public final String getScreenName() {
        return "ElteRenPageFinishFragment";
    }

    //region Lifecycle methods
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (ElteRenHost) getActivity();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset each time the view is created, so the locale is read again whenever the view is
        // rebuilt.
        this.rightToLeft = false;
        View ans = inflater.inflate(R.layout.fragment_elteren_finish, container, false);
        TextView label = (TextView) ans.findViewById(R.id.fragment_elteren_title);
        label.setText(getString(R.string.screen_firstuse_goalcalc_title).toUpperCase());
        resultView = (TextView) ans.findViewById(R.id.fragment_elteren_finish_mainvalbtn);
        lowerButton = (Button) ans.findViewById(R.id.fragment_elteren_finish_smallervalbtn);
        upperButton = (Button) ans.findViewById(R.id.fragment_elteren_finish_biggervalbtn);
        TextView infoView = (TextView) ans.findViewById(R.id.fragment_elteren_finish_info);
        lowerButton.setOnClickListener(this);
        upperButton.setOnClickListener(this);
        try {
            // Any exception while reading the layout direction is swallowed, which leaves
            // left-to-right formatting.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                this.rightToLeft = true;
            }
        } catch (Exception e) {
        }
        ans.findViewById(R.id.fragment_elteren_finish_customvalbtn).setOnClickListener(this);
        ans.findViewById(R.id.fragment_elteren_finish_finishbtn).setOnClickListener(this);
        return ans;
    }
    //endregion

    public static long closestValue(ArrayList<Long> options, long original) {
        // Returns the entry with the smallest absolute distance to original. On a tie the earlier
        // entry wins, because only a strictly smaller difference moves idx. options must hold at
        // least one element or get(0) throws. Example: options [2000, 3000] with original 2500
        // gives 2000.
        int idx = 0;
        long closestDiff = Math.abs(options.get(0) - original);
        for (int i = 1; i < options.size(); i++) {
            long term = options.get(i);
            long calc = Math.abs(term - original);
            if (calc < closestDiff) {
                closestDiff = calc;
                idx = i;
            }
        }
        return options.get(idx);
    }

    @Override
    public final void onClick(View v) {
        // Taps are dropped while the count-up runs, so a swap or finish can't act on tags whose
        // text is still animating.
        if (this.countAnimator != null && this.countAnimator.isRunning())
            return;
        if (!finishing) {
            int id = v.getId();
            if (id == R.id.fragment_elteren_finish_finishbtn) {
                onFinishPressed();
            } else if (id == R.id.fragment_elteren_finish_customvalbtn) {
                // The result of CustomGoalActivity goes to the activity, because
                // startActivityForResult is called on getActivity() and not on this fragment; the
                // current unit value is sent as an extra.
                Intent intent = new Intent(getActivity(), CustomGoalActivity.class);
                intent.putExtra("customgoalactivity.unit", ((ElteRenActivity) host).unitType.value);
                getActivity().startActivityForResult(intent, 10582);
            } else if (id == R.id.fragment_elteren_finish_smallervalbtn) {
                // Puts the lower preset in the main view and moves the previous main value onto
                // the lower button.
                swapValues(lowerButton, resultView);
            } else if (id == R.id.fragment_elteren_finish_biggervalbtn) {
                swapValues(upperButton, resultView);
            }
        }
    }

    @Override
    public final void onValueSelected(int amount, UnitType unit) {
        // Skips the call when the fragment is detached or host was never set, because getContext()
        // and the host casts below need both.
        if (isAdded() && host != null) {
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocusView = getView();
            if (currentFocusView != null) {
                mgr.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
            }
            // The whole number is scaled by 1,000,000, so 2 becomes 2,000,000; for UnitType.US the
            // ounce converter's value replaces it.
            long amountInMicroliters = amount * 1000L * 1000L;
            if (unit == UnitType.US) {
                amountInMicroliters = GoalUnitConverter.fromOunces(amount);
            }
            // Takes over the unit chosen for the custom value before recalculating, so the presets
            // are rebuilt in that unit.
            if (((ElteRenActivity) host).unitType != unit) {
                ((ElteRenActivity) host).unitType = unit;
            }
            // Recomputes the calculated amount and the presets without animation, which resets all
            // tags.
            this.refreshAmounts(false);
            // Trace with lower L, main R and upper U: the first swap leaves lower R and main L,
            // and the second leaves upper L and main U. Main is then overwritten with the custom
            // amount, so the lower button offers the calculated value, the upper button offers the
            // former lower preset, and U is dropped.
            if (((Long) resultView.getTag(R.id.amount_tag)) != amountInMicroliters) {
                swapValues(lowerButton, resultView);
                swapValues(upperButton, resultView);
                resultView.setText(GoalFormatter.format(amountInMicroliters, unit, this.rightToLeft));
                resultView.setTag(R.id.amount_tag, amountInMicroliters);
                // Type 10 marks a value that came in through onValueSelected; presets carry 20 and
                // the calculated amount carries 30.
                resultView.setTag(R.id.button_type_tag, 10);

            }
        }
    }

    public final void refreshAmounts(boolean animated) {
        UnitType currentUnitType = ((ElteRenActivity) host).unitType;
        ActivityLevel currentLevel = ((ElteRenActivity) host).activityLevel;
        // An unanswered lifestyle page falls back to ActivityLevel.DEFAULT, so the query always
        // gets a level.
        if (currentLevel == null) currentLevel = ActivityLevel.DEFAULT;
        int currentAge = ((ElteRenActivity) host).age;
        int currentWeight = ((ElteRenActivity) host).getWeight();
        // Fixed reference date for the calculation
        DateTime referenceDate = new DateTime(-5364666000000L).withTimeAtStartOfDay();
        // The birth year is the current calendar year minus age, so age 30 in year Y gives Y - 30.
        // The weight, lifestyle and weather records all carry the same reference day, and the
        // first argument is null.
        long individualizedAmount = new GoalSumQuery(
                null,
                new UserProfile(currentUnitType.value, Calendar.getInstance().get(Calendar.YEAR) - currentAge),
                new WeightRecord(referenceDate.withTimeAtStartOfDay().getMillis(), currentWeight, null),
                new LifestyleRecord(referenceDate.getMillis(), currentLevel),
                new WeatherRecord(referenceDate, 20)).build().getSumAmount();
        // These tags on the main view are what swapValues and onFinishPressed read later.
        resultView.setTag(R.id.amount_tag, individualizedAmount);
        resultView.setTag(R.id.button_type_tag, 30);

        if (animated) {
            if (this.countAnimator != null && this.countAnimator.isRunning())
                this.countAnimator.cancel();
            // This label is used only to count the digits after the decimal point, so "2.5" gives
            // 1.
            String finalLabel = GoalFormatter.formatDetailed(individualizedAmount, currentUnitType, this.rightToLeft, false, false, -1);
            int decimals = 0;
            if (finalLabel != null && finalLabel.contains(".")) {
                decimals = finalLabel.length() - finalLabel.indexOf(".") - 1;
            }
            int endValue = 0;
            int increment = 1;
            if (currentUnitType == UnitType.US) {
                // Amount units per US fluid ounce
                endValue = (int) Math.round((double) individualizedAmount / 2.9573529E07);
            } else {
                // The increment is the step the animator counts in, chosen from the label's
                // decimals. With one decimal it is 100, so if toMilliliters returns 2500 the
                // animator runs from 0 to 25. With three or more decimals the increment stays 1.
                if (decimals == 0) increment = 1000;
                else if (decimals == 1) increment = 100;
                else if (decimals == 2) increment = 10;
                endValue = (int) GoalUnitConverter.toMilliliters(individualizedAmount) / increment;
            }
            this.countAnimator = ValueAnimator.ofInt(0, endValue);
            this.countAnimator.setInterpolator(new PathInterpolator(0.4f, 0f, 0.2f, 1f));
            this.countAnimator.setDuration(750);
            final int finalIncrement = increment;
            final int finalDecimals = decimals;
            // WeatherSetupDialog receives the unit, step and decimal count for each frame; this
            // branch sets no text itself, so the text shown comes from that listener.
            this.countAnimator.addUpdateListener(new WeatherSetupDialog(this, currentUnitType, finalIncrement, finalDecimals));
            this.countAnimator.start();
        } else {
            resultView.setText(GoalFormatter.format(individualizedAmount, currentUnitType, this.rightToLeft));
        }

        // The calculated amount is left out of the candidates, so neither button repeats the main
        // value.
        long[] asArray = (currentUnitType == UnitType.US) ? GoalFormatter.usPresets : GoalFormatter.metricPresets;
        ArrayList<Long> options = new ArrayList<>();
        for (long term : asArray) {
            if (term != individualizedAmount) {
                options.add(term);
            }
        }
        // lower1 is the preset nearest the amount; lower2 is the preset nearest lower1 after
        // lower1 is removed. Example: presets 2000, 2500 and 3000 with amount 2600 give lower1 =
        // 2500. Then 2000 and 3000 tie at a distance of 500, the earlier 2000 wins, and the
        // buttons show 2000 and 2500. At least two presets other than the amount are needed, or
        // closestValue throws.
        long lower1 = closestValue(options, individualizedAmount);
        // lower1 is boxed here, so remove(Object) drops that value rather than an index.
        options.remove(lower1);
        long lower2 = closestValue(options, lower1);

        // The smaller of the two picks goes on the lower button and the larger on the upper one,
        // whatever order closestValue found them in.
        lowerButton.setTag(R.id.amount_tag, (lower1 > lower2) ? lower2 : lower1);
        lowerButton.setTag(R.id.button_type_tag, 20);
        lowerButton.setText(GoalFormatter.format((long) lowerButton.getTag(R.id.amount_tag), currentUnitType, this.rightToLeft));
        upperButton.setTag(R.id.amount_tag, (lower1 > lower2) ? lower1 : lower2);
        upperButton.setTag(R.id.button_type_tag, 20);
        upperButton.setText(GoalFormatter.format((long) upperButton.getTag(R.id.amount_tag), currentUnitType, this.rightToLeft));
    }

    public final void onFinishPressed() {
        // Set first; from here on onClick ignores all buttons.
        finishing = true;
        Long amount = (Long) resultView.getTag(R.id.amount_tag);
        int source = s.h((Integer) resultView.getTag(R.id.button_type_tag));
        // Without a stored amount, or with a source of 0, nothing is saved.
        if (amount == null || source == 0) {
            return;
        }

        // Existing goal: store it for its date
        ElteRenActivity gcActivity = (ElteRenActivity) host;
        // When an existing goal is being edited, the amount is written under the "trgt" user node
        // for that goal's day, and the logging and auth steps below are skipped.
        if (gcActivity.editingExistingGoal) {
            DateTime goalDate = new DateTime(gcActivity.existingGoalDate);
            PathBuilder.forDay(
                    goalDate,
                    PathBuilder.userNode(FirebaseAuth.getInstance().f, "trgt")
            ).i(
                    new ValueCallbackHandler(new SyncPresenter(this, goalDate, source, amount), 10)
            );
            return;
        }

        // New goal during setup
        EventHelper instance = EventHelper.getInstance(getContext());
        long goalAmount = amount;
        UnitType unit = ((ElteRenActivity) host).unitType;
        Bundle bundle = new Bundle();
        // The bundle carries the amount in milliliters, a formatted string, the unit name and the
        // source name, with "empty" as the fallback label.
        bundle.putLong("goal_ml", GoalUnitConverter.toMilliliters(goalAmount));
        bundle.putString("goal_formatted", instance.formatGoal(unit, goalAmount));
        bundle.putString("unit", EventHelper.unitName(unit, "empty"));
        bundle.putString("page", EventHelper.goalSourceName(source, "empty"));
        instance.logEvent("goal_calc_finish_pressed", bundle);
        // One extra event is logged for source index 0, 1 or 2; any other index logs only the
        // generic event.
        switch (androidx.fragment.app.s.index(source)) {
            case 0:
                instance.logEvent("goal_calc_finish_with_custom", bundle);
                break;
            case 1:
                instance.logEvent("goal_calc_finish_with_predefined", bundle);
                break;
            case 2:
                instance.logEvent("goal_calc_finish_with_calculated", bundle);
                break;
        }
        instance.logGoalSet(
                goalAmount,
                unit,
                source,
                "goal_calc");
        android.support.v4.media.session.a_2.i(this.getContext());
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // The amount and source go to PartnerConnectionResult, which is registered to run on
        // FirebaseAuth auth state changes.
        firebaseAuth.addAuthStateListener(new PartnerConnectionResult(this, amount, source));
    }

    public final void swapValues(Button b, TextView t) {
        // Exchanges the amount and type tags between a button and the main text; the button gets
        // the short format and the text the detailed one. Nothing changes if either view lacks an
        // amount tag or either type maps to 0.
        Long oLow = (Long) b.getTag(R.id.amount_tag);
        int oLowGS = s.h((Integer) b.getTag(R.id.button_type_tag));
        Long oHigh = (Long) t.getTag(R.id.amount_tag);
        int oHighGS = s.h((Integer) t.getTag(R.id.button_type_tag));

        if (oLow == null || oHigh == null || oLowGS == 0 || oHighGS == 0)
            return;

        b.setText(GoalFormatter.format(oHigh, ((ElteRenActivity) host).unitType, this.rightToLeft));
        b.setTag(R.id.amount_tag, oHigh);
        b.setTag(R.id.button_type_tag, s.p(oHighGS));

        t.setText(GoalFormatter.formatDetailed(oLow, ((ElteRenActivity) host).unitType, this.rightToLeft, true, true, -1));
        t.setTag(R.id.amount_tag, oLow);
        t.setTag(R.id.button_type_tag, s.p(oLowGS));
    }

    //region ElteRenPage methods
    @Override
    public final void onPrevious() {
    }

    @Override
    public final void onNext() {
        // Next on this page does the same as the finish button.
        if (isAdded()) {
            this.onFinishPressed();
        }
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void onPageShown() {
        if (isAdded()) {
            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocusView = getView();
            if (currentFocusView != null) {
                mgr.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
            }
            // Recalculates with animation each time the page is shown, so answers changed on
            // earlier pages reach the result; a custom value on display is replaced.
            refreshAmounts(true);
        }
    }
    //endregion
}
