/*
 * Runs the goal calculator's weight page: it builds an EditTextUnitSwitcher with hard error limits
 * and softer warning limits, then reacts to the switcher's callbacks by dimming the background
 * overlay, logging events and copying the weight and unit into the hosting PageHost.
 * ElteRenActivity drives the page through the PageLifecycle defaults. onReset reaches
 * onPageSettled, onNext reaches onNextRequested and onPrevious reaches onValidate. Weight and unit
 * live in the host, so each showing reloads them from there.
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
import app.units.UnitType;
import app.base.BaseFragment;
import com.zalrano.hydrocoach.R;

public class GoalInputFragment extends BaseFragment
    implements WeightListener, PageLifecycle {

  /**
   * The one switcher this page creates in onCreateView; the lifecycle calls below check it or
   * isAdded before use.
   */
  EditTextUnitSwitcher unitSwitcher;
  /** The weight field, as TaskRunner focuses it (the same view as unitSwitcher). */
  public EditTextUnitSwitcher inputLayout;
  private View backgroundOverlay;

  private PageHost host;
  private boolean valueEntered = false;

  /**
   * Posted from onPageSettled; it hands this page to TaskRunner kind 27, which focuses the field
   * and opens the keyboard.
   */
  Runnable overlayHider = new HideOverlayTask(this);

  public static GoalInputFragment newInstance() {
    return new GoalInputFragment();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The hosting activity must implement PageHost, or this cast throws.
    host = (PageHost) getActivity();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.goal_calculator_page_weight, container, false);

    unitSwitcher = (EditTextUnitSwitcher) root.findViewById(R.id.value_unit_switcher);
    inputLayout = unitSwitcher;

    backgroundOverlay = root.findViewById(R.id.background_overlay);

    ((TextView) root.findViewById(R.id.title)).setText(getString(R.string.daily_target_setup_weight_title).toUpperCase());
    // The field starts from the host's stored grams and unit, so returning to the page shows the
    // last weight.
    int unit = host.getWeightUnit();
    int amount = host.getWeight();
    int type = SwitcherUnit.WEIGHT;

    // hard limits
    new WeightRange();
    Context context = getContext();
    int limitsUnit = host.getWeightUnit();
    // Error limits: outside them the switcher refuses the value and shows the message under the
    // field.
    WeightRange limits = new WeightRange();
    limits.unit = limitsUnit;
    limits.maxMetric = 600;
    limits.maxImperial = 1500;
    limits.minMetric = 10;
    limits.minImperial = 20;
    limits.noInputMessage = context.getString(R.string.weight_validation_no_input);
    WeightRange errorLimits = limits
        .setTooMuchMessage(context.getString(R.string.weight_validation_too_much), false)
        .setTooLessMessage(context.getString(R.string.weight_validation_too_less), true);

    // warning limits
    new WeightRange();
    Context warningContext = getContext();
    int warningUnit = host.getWeightUnit();
    // Warning limits lie inside the error limits (30–200 against 10–600 metric), so a value can be
    // accepted and still show a warning as helper text.
    WeightRange warningLimits = new WeightRange();
    warningLimits.unit = warningUnit;
    warningLimits.maxMetric = 200;
    warningLimits.maxImperial = 450;
    warningLimits.minMetric = 30;
    warningLimits.minImperial = 65;
    warningLimits.noInputMessage = warningContext.getString(R.string.weight_validation_no_input);

    unitSwitcher.setup(unit, amount, type, errorLimits,
        warningLimits
            .setTooMuchMessage(warningContext.getString(R.string.weight_validation_warning_too_much), false)
            .setTooLessMessage(warningContext.getString(R.string.weight_validation_warning_too_less), false),
        this);

    return root;
  }

  // WeightListener
  @Override public final void onFadeIn() {
    // A lighter dim than the 0.4 used once a value changes or is submitted.
    fadeOverlay(0.2f);
  }

  // PageLifecycle
  @Override public final void onRangeChanged(int rangeStart, int rangeEnd) {

  }

  // WeightListener
  @Override public final void onStepChanged(int stepStart, int stepEnd) {

  }

  // WeightListener
  @Override public final void onIntervalChanged(int intervalStart, int intervalEnd) {

  }

  // WeightListener
  @Override public final void onValueSubmitted(int weight, int unit) {
    fadeOverlay(0.4f);
  }

  // WeightListener
  @Override public final void onValueChanged(int weight, int unit) {
    fadeOverlay(0.4f);
  }

  // WeightListener
  @Override public final void onValueEntered(int weight, int unit) {
    // report value is entered event
    EventHelper instance = EventHelper.getInstance(getContext());
    Bundle bundle = new Bundle();
    bundle.putInt("weight", weight);
    bundle.putString("unit", EventHelper.getUnitName(UnitType.fromValue(unit), "empty"));
    instance.logEvent("goal_calc_weight_entered", bundle);

    // Marks that a value was accepted once; later edits are then saved and rechecked.
    valueEntered = true;
    host.setWeightUnit(unit);
    host.setWeight(weight);
    host.setNextEnabled(true);
    host.showNextPage();
  }

  // WeightListener
  @Override public final void saveEnteredValue() {
    // Before the first accepted value, edits leave the host's weight and the Next button alone.
    if (valueEntered) {
      int weight = unitSwitcher.getValidAmount();

      if (weight != -1) {
        host.setWeight(weight);
      }

      // Next is disabled while the typed text fails the error limits, since getValidAmount then
      // returns -1.
      host.setNextEnabled(weight != -1);
    }
  }

  // WeightListener
  @Override public final void onUnitChanged(int unit) {
    EventHelper instance = EventHelper.getInstance(getContext());
    Bundle bundle = new Bundle();
    bundle.putString("unit", EventHelper.getUnitName(UnitType.fromValue(unit), "empty"));
    instance.logEvent("goal_calc_weight_unit_changed", bundle);

    // Called when the switcher's unit radio changes; only the unit goes to the host, and the
    // weight in grams stays.
    host.setWeightUnit(unit);
  }

  private void fadeOverlay(float alpha) {
    ObjectAnimator animator = ObjectAnimator.ofFloat(backgroundOverlay, "alpha", alpha);
    animator.setDuration(500L);
    animator.setInterpolator(new DecelerateInterpolator(2));
    animator.start();
  }

  // PageLifecycle
  @Override public final void onPageShown() {
    // The fragment may not have a view yet when the activity shows the page.
    if (isAdded() && unitSwitcher != null) {
      unitSwitcher.setAmount(host.getWeight());
      unitSwitcher.setUnit(host.getWeightUnit());
      unitSwitcher.refresh();
      // Errors show on a new showing only after a value was entered, so a fresh page opens clean.
      if (valueEntered) {
        unitSwitcher.validate(false);
      }
    }
  }

  // PageLifecycle
  @Override public final void onPageSettled() {
    if (isAdded() && unitSwitcher != null) {
      // A Handler built this way uses the calling thread's looper; the 500 ms delay matches the
      // overlay fade.
      Handler h = new Handler();
      h.postDelayed(overlayHider, 500L);
    }
  }

  // PageLifecycle
  @Override public final void onNextRequested() {
    if (isAdded()) {
      // A valid value reaches onValueEntered, which moves to the next page; an invalid one only
      // shows its error.
      unitSwitcher.submit();
    }
  }

  // PageLifecycle
  @Override public final void onValidate() {
    if (isAdded()) {
      unitSwitcher.validate(false);
    }
  }

  @Override public final String getScreenName() {
    return "ElteRenPageWeightFragment";
  }
}
