/*
 * Numeric entry dialog for a volume, delivering its result only when the dialog is dismissed. It
 * shows the stored volume converted to ounces or to the metric figure, depending on the tracker's
 * unit. Submitting validates the typed number and stores the converted amount in pendingValue, or
 * keeps the dialog open with an error. onDismiss sends pendingValue to the target fragment if
 * there is one. Otherwise it writes the value into the hosting CupActivity, as the cup size for
 * request code 1 or the current amount for 2. Cancelling clears pendingValue, so the dismissal
 * that follows reports a cancelled result.
 */
package app.ui.setup;

import app.async.TaskRunner;
import app.runtime.AppConfig;
import app.settings.ClickDispatcher;
import app.intake.tasks.DialogDismissListener;
import app.intake.tasks.EditorActionListener;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.intake.CupActivity;
import com.google.common.util.concurrent.w_2;

import app.base.BaseDialogFragment;
import app.common.CancelClickListener;
import app.compat.ResourceCompat;
import cups.CupDrawables;
import app.units.GoalUnitConverter;
import app.units.UnitType;
import app.util.AmountComparator;
import editor.SubmittableInput;

public class WeightChooserDialog extends BaseDialogFragment implements SubmittableInput {
    public EditText input;
    public TextView errorView;
    public UnitType unit;
    /**
     * Internal amount unit: one ounce is 2.9573529E07 of these, and one typed metric unit is
     * 1,000,000.
     */
    public long volume;
    public String title;
    public String description;
    public boolean canBeZero;
    public int requestCode;
    /**
     * Null means no accepted value; onDismiss then reports cancellation.
     */
    public Long pendingValue = null;

    public static void submit(WeightChooserDialog dialog) {
        // Surrounding spaces are trimmed, and an empty field counts as 0.
        String text = dialog.input.getText().toString().trim();
        int value;
        if (text.isEmpty()) {
            value = 0;
        } else {
            value = Integer.parseInt(text);
        }
        // Unless zero is allowed, 0 or less is rejected. The error text is shown, the field is
        // normalised (empty becomes "0") and selected for retyping, and the dialog stays open.
        if (!dialog.canBeZero && value <= 0) {
            dialog.pendingValue = null;
            String message = dialog.getString(R.string.number_editor_error_not_positive);
            dialog.errorView.setText(message);
            dialog.errorView.setTextColor(ResourceCompat.getColor(dialog.getContext(), R.color.number_editor_error));
            dialog.input.setText(String.valueOf(value));
            dialog.input.selectAll();
            dialog.input.requestFocus();
            dialog.input.post(new TaskRunner(dialog, 18));
            return;
        }
        AmountComparator.hideKeyboard(dialog.input);
        dialog.errorView.setText(dialog.description);
        dialog.errorView.setTextColor(w_2.x(dialog.getContext(), 2130969229, R.color.number_editor_description));
        if (dialog.unit == UnitType.US) {
            // The multiplication is done in long, so the largest 4-digit metric entry, 9999, gives
            // 9,999,000,000 without int overflow. For example, 250 becomes 250,000,000.
            dialog.pendingValue = GoalUnitConverter.fromOunces(value);
        } else {
            dialog.pendingValue = value * 1000000L;
        }
        // This dismissal triggers onDismiss, which delivers pendingValue.
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public final void submit() {
        // This is the SubmittableInput entry point; it runs the same validation as the static
        // submit.
        submit(this);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.number_editor_dialog, null);
        TextView volumeUnitView = dialogView.findViewById(R.id.number_editor_volume_unit);
        this.input = dialogView.findViewById(R.id.weight_chooser_input);
        this.errorView = dialogView.findViewById(R.id.weight_chooser_error);
        if (this.unit == UnitType.US) {
            // The volume is divided by the ounce factor and rounded. For example, 2.9573529E09
            // shows as 100.
            this.input.setText(String.valueOf(Math.round(this.volume / 2.9573529E07)));
        } else {
            this.input.setText(String.valueOf(GoalUnitConverter.amountToMetric(this.volume)));
        }
        this.errorView.setText(this.description);
        String unitLabel = this.unit == UnitType.US ? "oz" : GoalUnitConverter.unitSymbols[1];
        volumeUnitView.setText(unitLabel);
        this.input.setHint(String.format(getResources().getString(R.string.number_editor_hint), unitLabel));
        // Entry is capped at 3 digits for ounces (at most 999) and 4 digits for metric (at most
        // 9999).
        this.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.unit == UnitType.US ? 3 : 4)});
        this.input.setOnEditorActionListener(new EditorActionListener(this, 2));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(this.title);
        builder.setView(dialogView);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.dialog_close, new DialogDismissListener(6));
        // This OK listener is replaced in onStart once the dialog is shown.
        builder.setPositiveButton(R.string.ok, new CancelClickListener(this, 5));
        Dialog dialog = builder.create();

        this.input.requestFocus();
        if (dialog.getWindow() != null) {
            // Mode 4 is SOFT_INPUT_STATE_VISIBLE, so the keyboard opens together with the dialog.
            dialog.getWindow().setSoftInputMode(4);
        }
        return dialog;
    }

    public static WeightChooserDialog newInstance(int requestCode, long volume, String title, String description) {
        WeightChooserDialog dialog = new WeightChooserDialog();
        Bundle args = new Bundle();
        args.putLong("weight_chooser_volume", volume);
        args.putString("weight_chooser_title", title);
        args.putString("weight_chooser_desc", description);
        // Dialogs made here never accept zero.
        args.putBoolean("weight_chooser_can_be_zero", false);
        args.putInt("weight_chooser_activity_request_code", requestCode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        AmountComparator.hideKeyboard(this.input);
        this.pendingValue = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.volume = requireArguments().getLong("weight_chooser_volume", 0L);
        this.title = requireArguments().getString("weight_chooser_title");
        this.description = requireArguments().getString("weight_chooser_desc");
        this.canBeZero = requireArguments().getBoolean("weight_chooser_can_be_zero");
        this.requestCode = requireArguments().getInt("weight_chooser_activity_request_code");
        // The unit comes from the tracker, not from the arguments.
        this.unit = AppConfig.getTracker().getUnitType();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Without an activity, nothing is delivered and super.onDismiss is not called.
        if (getActivity() == null) {
            return;
        }
        Fragment targetFragment = getTargetFragment();
        if (this.pendingValue == null) {
            if (targetFragment != null) {
                // When there is no value and no target, the host is cast to CupActivity and only
                // refreshed.
                targetFragment.onActivityResult(getTargetRequestCode(), 0, new Intent());
                setTargetFragment(null, 0);
            } else {
                ((CupActivity) getActivity()).refreshViews();
            }
        } else if (targetFragment != null) {
            long actualAmount = this.pendingValue;
            Intent intent = new Intent();
            // The target receives the converted internal amount, not the typed number.
            intent.putExtra("extra_key_daily_target_setup_static_ml", actualAmount);
            targetFragment.onActivityResult(getTargetRequestCode(), -1, intent);
            setTargetFragment(null, 0);
        } else {
            CupActivity cupActivity = (CupActivity) getActivity();
            long baseAmount = this.pendingValue;
            // Request code 1 sets the cup size and clamps the current amount to it. For example,
            // with amount 500 and a new size of 300, the amount becomes 300 before the drawable
            // and progress bar are rebuilt.
            if (this.requestCode == 1) {
                cupActivity.maxAmount = baseAmount;
                if (cupActivity.amount > baseAmount) {
                    cupActivity.amount = baseAmount;
                    cupActivity.amountText.setText(cupActivity.amountFormatter.format(cupActivity.amount));
                }
                cupActivity.cupImage.setImageDrawable(CupDrawables.createCupDrawable(cupActivity, cupActivity.unitType, cupActivity.cupTheme.id, cupActivity.cupType.id, cupActivity.maxAmount, cupActivity.amount, cupActivity.colorPicker.getSelectedColor()));
                cupActivity.cupImage.setImageLevel(CupDrawables.getImageLevel(cupActivity.cupType.minLevel, cupActivity.cupType.maxLevel, cupActivity.maxAmount, cupActivity.amount));
                cupActivity.cupSizeText.setText(cupActivity.amountFormatter.format(cupActivity.maxAmount));
                // Progress is scaled through toProgress, so the bar's maximum is the cup size
                // expressed in the same scale.
                cupActivity.fillProgress.setMax(CupActivity.toProgress(cupActivity.maxAmount, cupActivity.maxAmount, cupActivity.unitType));
                cupActivity.fillProgress.setProgress(CupActivity.toProgress(cupActivity.amount, cupActivity.maxAmount, cupActivity.unitType));
                cupActivity.refreshViews();
            } else if (this.requestCode == 2) {
                cupActivity.amount = baseAmount;
                cupActivity.amountText.setText(cupActivity.amountFormatter.format(cupActivity.amount));
                if (cupActivity.amount > cupActivity.maxAmount) {
                    cupActivity.maxAmount = cupActivity.amount;
                    cupActivity.cupSizeText.setText(cupActivity.amountFormatter.format(cupActivity.amount));
                    cupActivity.cupImage.setImageDrawable(CupDrawables.createCupDrawable(cupActivity, cupActivity.unitType, cupActivity.cupTheme.id, cupActivity.cupType.id, cupActivity.maxAmount, cupActivity.amount, cupActivity.colorPicker.getSelectedColor()));
                    cupActivity.cupImage.setImageLevel(CupDrawables.getImageLevel(cupActivity.cupType.minLevel, cupActivity.cupType.maxLevel, cupActivity.maxAmount, cupActivity.amount));
                    cupActivity.fillProgress.setMax(CupActivity.toProgress(cupActivity.maxAmount, cupActivity.maxAmount, cupActivity.unitType));
                    // The amount now equals the size, so the progress is set to the maximum.
                    cupActivity.fillProgress.setProgress(CupActivity.toProgress(cupActivity.maxAmount, cupActivity.maxAmount, cupActivity.unitType));
                } else {
                    // If the amount fits, only the fill level and progress change; the cup
                    // drawable and size text stay as they are.
                    cupActivity.cupImage.setImageLevel(CupDrawables.getImageLevel(cupActivity.cupType.minLevel, cupActivity.cupType.maxLevel, cupActivity.maxAmount, cupActivity.amount));
                    cupActivity.fillProgress.setProgress(CupActivity.toProgress(cupActivity.amount, cupActivity.maxAmount, cupActivity.unitType));
                }
                cupActivity.refreshViews();
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public final void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // -1 is BUTTON_POSITIVE. Replacing its listener after the dialog is shown stops
            // AlertDialog from dismissing automatically, so a rejected entry leaves the dialog
            // open.
            dialog.getButton(-1).setOnClickListener(new ClickDispatcher(this, 15));
        }
    }
}
