package com.zalrano.hydrocoach.ui.intake;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrano.hydrocoach.core.session.AppSession;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.core.units.UnitAccessor;
import com.zalrano.hydrocoach.share.model.Helpers;
import com.zalrano.hydrocoach.share.model.VolumeFormatter;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.NumberInputFilter;

import java.util.Locale;

/**
 * Dialog to choose a hydration factor
 */
public class HydrationFactorChooserDialog extends DialogFragment {
  /**
   * Currently chosen hydration factor
   */
  int factor;

  /**
   * Initial factor given when dialog is opened
   */
  private int initialFactor;

  /**
   * Amount to be shown as an example
  */
  private long sampleAmount;

  /**
   * ID passed back to the activity together with the result
   */
  private String chooserId;

  /**
   * Request code read from the arguments.
   */
  private int requestCode;

  /**
   * EditText for hydration factor
   */
  EditText volumeInput;

  /**
   * Description text
   */
  private TextView descView;

  /**
   * Factor value after changing. If null, then don't change (user canceled the dialog).
   */
  Integer result = null;

  /**
   * Volume unit
   */
  private int unit;

  /**
   * Formatter for volume text
   */
  private VolumeFormatter unitConverter;


  /**
   * Creates a hydration factor chooser dialog
   * @param factor initial factor to be shown
   * @param amount amount of the example to be shown
   * @return the hydration factor chooser dialog
   */
  public static HydrationFactorChooserDialog newInstance(int factor, long amount) {
    // "-1" is the chooser id when the caller gives none. It is handed back to
    // HydrationFactorCallbacks unchanged.
    return createInstance(factor, amount, "-1");
  }

  /**
   * Creates a hydration factor chooser dialog
   * @param factor initial factor to be shown
   * @param amount amount of the example to be shown
   * @param chooserId id passed back together with the result
   * @return the hydration factor chooser dialog
   */
  public static HydrationFactorChooserDialog newInstance(int factor, long amount, String chooserId) {
    return createInstance(factor, amount, chooserId);
  }

  private static HydrationFactorChooserDialog createInstance(int factor, long amount, String chooserId) {
    HydrationFactorChooserDialog fragment = new HydrationFactorChooserDialog();
    Bundle args = new Bundle();
    args.putInt("factor_chooser_factor", factor);
    args.putLong("factor_sample_amount", amount);
    args.putInt("hydration_factor_chooser_request_code", -1);
    args.putString("factor_chooser_id", chooserId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Falls back to 100 when the argument is missing. initialFactor keeps the opening value so the
    // callback can report both old and new.
    this.factor = getArguments().getInt("factor_chooser_factor", 100);
    this.initialFactor = factor;
    this.sampleAmount = getArguments().getLong("factor_sample_amount");
    this.chooserId = getArguments().getString("factor_chooser_id", "-1");
    this.requestCode = getArguments().getInt("hydration_factor_chooser_request_code");
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_hydration_factor_chooser, null);

    AppSession appSession = AppSession.getInstance();
    unit = UnitAccessor.getUnitSafely(appSession.getSettings());
    VolumeFormatter formatter = VolumeFormatter.forUnit(unit);
    // The unit suffix is switched off, so the example text shows bare numbers.
    formatter.showUnit = false;
    unitConverter = formatter;

    // Find input views
    TextView unitView = (TextView) view.findViewById(R.id.unit);
    volumeInput = (EditText) view.findViewById(R.id.volume);

    // Find helper views
    descView = (TextView) view.findViewById(R.id.desc);

    //Setup views
    volumeInput.setText(String.valueOf(factor));
    unitView.setText("%");
    volumeInput.setHint("0");
    InputFilter filter = new NumberInputFilter();
    volumeInput.setFilters(new InputFilter[]{filter});
    volumeInput.setOnEditorActionListener(new FactorEditorActionListener(this));
    // Called directly once because the setText above ran before the text watcher was attached.
    updateExample();

    // add input change listener to update the example
    volumeInput.addTextChangedListener(new FactorTextWatcher(this));

    // Start input
    volumeInput.requestFocus();

    // Build and return a dialog
    AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.hydration_factor_dialog_title))
            .setView(view)
            .setCancelable(true)
            .setPositiveButton(R.string.dialog_button_ok, new PositiveDialogClickListener(this))
            .setNegativeButton(R.string.dialog_button_cancel, new NegativeDialogClickListener(this))
            .create();

    // Focus is requested again after the dialog is built, and the window is asked to show the soft
    // keyboard. getWindow() can be null, hence the check.
    volumeInput.requestFocus();
    if (dialog.getWindow() != null) {
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    return dialog;
  }

  @Override public void onStart() {
    super.onStart();

    // replace the click handling of the positive button
    AlertDialog d = (AlertDialog) getDialog();
    if (d != null) {
      Button yesButton = d.getButton(Dialog.BUTTON_POSITIVE);
      yesButton.setOnClickListener(new PositiveButtonClickListener(this));
    }
  }

  @Override public void onCancel(DialogInterface dialog) {
    DeviceUtils.hideKeyboard(volumeInput);
    // onDismiss follows a cancel, and a null result makes it report a cancellation.
    result = null;
  }

  /**
   * Reports to the target fragment through onActivityResult when one is set. Otherwise it reports
   * to the activity, which must implement HydrationFactorCallbacks or the cast throws.
   */
  @Override public void onDismiss(DialogInterface dialog) {
    // nothing to report without an activity
    if (getActivity() == null) return;

    Fragment target = getTargetFragment();

    if (result != null) {
      // report the chosen factor
      if (target != null) {
        Intent data = new Intent();
        data.putExtra("com.zalrano.hydrocoach.hydrationfactor.result", result);
        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
      } else {
        HydrationFactorCallbacks callbacks = (HydrationFactorCallbacks) getActivity();
        callbacks.onHydrationFactorChosen(result, initialFactor, chooserId);
      }
    } else {
      // (result == null): user canceled the dialog.
      if (target != null) {
        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
        setTargetFragment(null, 0);
      } else {
        HydrationFactorCallbacks callbacks = (HydrationFactorCallbacks) getActivity();
        callbacks.onHydrationFactorCanceled();
      }
    }

    super.onDismiss(dialog);
  }

  /**
   * Updates the example text view with current value
   */
  final void updateExample() {
    // For example, factor 80 passes 80 to both the percent text and getAmountForFactor, while
    // factor 100 passes -50 to both.
    int example = factor;

    // at 100% a reduction is shown as the example
    if (factor == 100)
      example = -50;

    descView.setText(
        getString(
            R.string.hydration_factor_dialog_example,
            unitConverter.format(sampleAmount),
            String.format(Locale.getDefault(), "%d", example),
            unitConverter.format(Helpers.getAmountForFactor(sampleAmount, example))
        )
    );
  }

  /**
   * Takes the entered factor as result, hides the keyboard and closes the dialog
   */
  final void applyInputAndDismiss() {
    String input = volumeInput.getText().toString().trim();
    // Empty input or a lone minus sign gives 0 instead of a NumberFormatException. "-20" parses to
    // -20.
    result = !input.isEmpty() && !input.equals("-") ? Integer.parseInt(input) : 0;
    DeviceUtils.hideKeyboard(volumeInput);
    // dismiss() leads to onDismiss, which delivers the result set above.
    dismiss();
  }
}
