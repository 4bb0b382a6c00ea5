/*
 * Lets the user type a whole-number percentage factor and previews its effect on a sample amount
 * while typing. onCreate reads the arguments from newInstance, onCreateDialog builds the input
 * around that factor, InputWatcher keeps factor and the preview in step, and Done or the positive
 * button lead to applyTypedValue. onDismiss then delivers result to a target fragment through
 * onActivityResult, or else to a FactorChooserCallback host; a null result means cancelled.
 */
package app.intake.tasks;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Locale;

import androidx.appcompat.app.AlertDialog;
import app.runtime.AppConfig;
import com.zalrano.hydrocoach.R;
import app.units.AmountFormatter;
import app.units.UnitType;
import util.NumberInputFilter;
import app.util.AmountComparator;

public class FactorChooserDialog extends DialogFragment {
    /**
     * Stays null until a value is applied; onCancel and the type 0 DialogClickListener set it back
     * to null.
     */
    public Integer result = null;

    public EditText input;

    /**
     * The factor the dialog opened with, handed back so the host can compare it with the new one.
     */
    public int initialFactor;

    public int factor;

    public long sampleAmount;
    public String factorId;

    public AmountFormatter formatter;
    public TextView summaryView;

    public static FactorChooserDialog newInstance(String factorId, long sampleAmount, int factor) {

        FactorChooserDialog fragment = new FactorChooserDialog();

        Bundle args = new Bundle();
        args.putInt("factor_chooser_factor", factor);

        args.putLong("factor_sample_amount", sampleAmount);
        args.putInt("hydration_factor_chooser_request_code", -1);
        args.putString("factor_chooser_id", factorId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.intake_factor_chooser, null);

        UnitType unitType = AppConfig.getTracker().getUnitType();
        formatter = new AmountFormatter(unitType);
        formatter.keepPrecision = false;

        TextView percentSign = dialogView.findViewById(R.id.percent);
        input = dialogView.findViewById(R.id.input);
        summaryView = dialogView.findViewById(R.id.summary);

        // The text is set before the watcher is added, so it is not reparsed; updateSummary below
        // draws the first preview.
        input.setText(String.valueOf(factor));
        percentSign.setText("%");

        input.setHint("0");

        NumberInputFilter digitsFilter = new NumberInputFilter();
        input.setFilters(new InputFilter[]{digitsFilter});

        input.setOnEditorActionListener(new EditorActionListener(this, 0));

        updateSummary();

        input.addTextChangedListener(new InputWatcher(this, 0));

        input.requestFocus();

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        String title = getString(R.string.factor_chooser_title);
        builder.setTitle(title);
        builder.setView(dialogView);
        builder.setCancelable(true);
        builder.setNeutralButton(R.string.dismiss, new DialogDismissListener(2));
        builder.setPositiveButton(R.string.set, new DialogClickListener(this, 0));

        Dialog alertDialog = builder.create();

        input.requestFocus();

        if (alertDialog.getWindow() != null) {
            // 4 is SOFT_INPUT_STATE_VISIBLE, which asks for the keyboard to show when the dialog
            // opens.
            alertDialog.getWindow().setSoftInputMode(4);
        }

        return alertDialog;
    }

    public final void applyTypedValue() {
        String value = input.getText().toString().trim();

        int value1 = 0;
        // Empty text or a lone minus counts as 0, and "150" gives 150; any other text that is not
        // a valid int makes parseInt throw.
        if (!value.isEmpty() && !value.equals("-")) {
            value1 = Integer.parseInt(value);
        }

        // result must be set before dismiss, because onDismiss reads it to choose between the
        // chosen and cancelled paths.
        result = value1;

        AmountComparator.hideKeyboard(input);

        dismiss();
    }

    public final void updateSummary() {
        // Every value, 0 included, is previewed as it stands.
        int applied = factor;

        String formattedSampleAmount = formatter.format(sampleAmount);
        // The factor is printed as a plain integer in the default locale, while both amounts go
        // through formatter in the user's unit.
        String formattedApplication = String.format(Locale.getDefault(), "%d", applied);
        String formattedResult = formatter.format(AmountComparator.percentOf(applied, sampleAmount));
        String summary = getString(R.string.hydrationfactor_dialog_summary, formattedSampleAmount, formattedApplication, formattedResult);
        summaryView.setText(summary);
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        AmountComparator.hideKeyboard(input);
        // Cancelling discards any applied value, so onDismiss reports cancellation.
        this.result = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the argument the factor defaults to 100, and factorId defaults to "-1".
        factor = this.getArguments().getInt("factor_chooser_factor", 100);
        initialFactor = factor;
        sampleAmount = this.getArguments().getLong("factor_sample_amount");
        factorId = this.getArguments().getString("factor_chooser_id", "-1");
        this.getArguments().getInt("hydration_factor_chooser_request_code");
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // With no activity attached, nothing is reported and super.onDismiss is skipped as well.
        if (this.getActivity() == null) {
            return;
        }

        Fragment fragment = this.getTargetFragment();

        if (this.result == null) {
            if (fragment != null) {
                // Result code 0 is Activity.RESULT_CANCELED; the target is then cleared so it is
                // not notified again.
                fragment.onActivityResult(this.getTargetRequestCode(), 0, new Intent());
                this.setTargetFragment(null, 0);
            } else {
                // Without a target, the host activity must implement FactorChooserCallback or this
                // cast throws.
                FactorChooserCallback callbacks =
                        (FactorChooserCallback) this.getActivity();
                callbacks.onChooserCancelled();
            }
        } else if (fragment != null) {
            Intent intent = new Intent();
            intent.putExtra("com.zalrano.hydrocoach.hydrationfactor.result", this.result);
            // -1 is Activity.RESULT_OK, with the value under the hydrationfactor result extra;
            // unlike the cancel path, this path leaves the target set.
            fragment.onActivityResult(this.getTargetRequestCode(), -1, intent);
        } else {
            FactorChooserCallback callbacks = (FactorChooserCallback) this.getActivity();
            callbacks.onFactorChosen(this.result, initialFactor, factorId);
        }

        super.onDismiss(dialogInterface);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Override the Positive button
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            // -1 is BUTTON_POSITIVE; a listener set straight on the button replaces AlertDialog's
            // own handling, so a tap no longer dismisses the dialog unless this listener does.
            alertDialog.getButton(-1).setOnClickListener(new ViewClickListener(this, 2));
        }
    }
}
