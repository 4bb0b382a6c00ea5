/*
 * Lets the user type a volume in the profile's unit, then hands the converted result back to a
 * target fragment or, without one, to the hosting activity. onCreate reads the newInstance
 * arguments, and onCreateDialog fills the input from the stored volume. onStart replaces the
 * positive button's click handler, so validateAndDismiss runs before the dialog closes.
 * validateAndDismiss sets result only for an accepted value and then dismisses. onDismiss reports
 * a cancel when result is null and delivers the value otherwise, and onCancel clears result so a
 * cancelled dialog reports as cancelled.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.zalrano.hydrocoach.share.data.model.UnitAccessor;
import com.zalrano.hydrocoach.share.utils.AmountSuffixes;
import com.zalrano.hydrocoach.share.utils.ImperialConverter;
import com.zalrano.hydrocoach.share.utils.UnitConverter;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.ExtendedDialogFragment;

public class VolumeChooserDialog extends ExtendedDialogFragment {

    EditText volumeInput;
    TextView descView;
    private long volume;
    private String title;
    String desc;
    boolean canBeZero;
    int unit;
    private int requestCode;
    /**
     * Null means no accepted value; onDismiss uses this to choose between the cancel path and the
     * chosen path.
     */
    Long result = null;

    public VolumeChooserDialog() {
    }

    // resets the chosen volume
    static Long clearResult(VolumeChooserDialog dialog) {
        dialog.result = null;
        return null;
    }

    public static VolumeChooserDialog newInstance(long volume, String title, String desc) {
        // Disallows zero and uses -1 as the request code, which onDismiss passes unchanged to
        // onVolumeChosen when there is no target fragment.
        return newInstance(volume, title, desc, false, -1);
    }

    public static VolumeChooserDialog newInstance(long volume, String title, String desc, boolean canBeZero, int resultRequestCode) {
        VolumeChooserDialog fragment = new VolumeChooserDialog();

        Bundle args = new Bundle();
        args.putLong("weight_chooser_volume", volume);
        args.putString("weight_chooser_title", title);
        args.putString("weight_chooser_desc", desc);
        args.putBoolean("weight_chooser_can_be_zero", canBeZero);
        args.putInt("weight_chooser_activity_request_code", resultRequestCode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        volume = getArguments().getLong("weight_chooser_volume", 0);
        title = getArguments().getString("weight_chooser_title");
        desc = getArguments().getString("weight_chooser_desc");
        canBeZero = getArguments().getBoolean("weight_chooser_can_be_zero");
        requestCode = getArguments().getInt("weight_chooser_activity_request_code");

        // The unit comes from the current profile rather than from the arguments, so input and
        // conversion follow the user's setting at creation time.
        unit = UnitAccessor.getUnitSafely(AppSession.getInstance().getProfile());
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_volume_chooser, null);
        // init views
        TextView unitView = (TextView) view.findViewById(R.id.unit);
        volumeInput = (EditText) view.findViewById(R.id.volume);
        descView = (TextView) view.findViewById(R.id.desc);
        // END init views

        if (unit == 2) {
            // Unit 2 shows the stored volume as fluid ounces; every other unit shows it through
            // the milliliter conversion.
            volumeInput.setText(String.valueOf(ImperialConverter.volumeToFluidOunces(volume)));
        } else {
            volumeInput.setText(String.valueOf(UnitConverter.toMilliliters(volume)));
        }
        descView.setText(desc);
        // The same suffix string labels the field and is inserted into the hint format.
        String unit2 = unit == 2 ? "fl. oz" : AmountSuffixes.UNIT_SUFFIXES[1];
        unitView.setText(unit2);
        volumeInput.setHint(String.format(getResources().getString(R.string.drink_create_new_volume_hint), unit2));
        InputFilter fa[] = new InputFilter[1];
        // Caps the text at 3 characters for fluid ounces and 4 otherwise, so a digits-only entry
        // stays at most 999 or 9999.
        final int maxLength = unit == 2 ? 3 : 4;
        fa[0] = new InputFilter.LengthFilter(maxLength);
        volumeInput.setFilters(fa);

        volumeInput.setOnEditorActionListener(new VolumeEditorActionListener(this));

        // build dialog and return it
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_button_ok, new VolumePositiveButtonListener(this))
                .setNegativeButton(R.string.dialog_button_cancel, new VolumeCancelClickListener(this))
                .create();
        // Focusing the field and setting a visible soft input state opens the keyboard as the
        // dialog appears; the window is checked because getWindow may return null.
        volumeInput.requestFocus();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // do not close if value is not valid

        AlertDialog d = (AlertDialog) getDialog();
        // The AlertDialog's button exists only once the dialog is shown, so onStart is where it
        // can be reached. Replacing the builder's listener keeps AlertDialog from closing
        // automatically on a click and leaves that decision to validateAndDismiss.
        if (d != null) {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new VolumeValidateClickListener(this));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Hides the keyboard and drops any result, so the onDismiss that follows a cancel takes
        // the cancel path.
        DeviceUtils.hideKeyboard(volumeInput);

        result = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getActivity() == null) return;

        // A target fragment takes priority and receives the outcome through onActivityResult with
        // the target request code. The target is cleared afterwards so it is notified only once.
        // Without a target, the activity must implement VolumeChooserListener.
        Fragment fragment1 = getTargetFragment();
        if (result == null) {
            if (fragment1 != null) {
                fragment1.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
                setTargetFragment(null, 0);
            } else {
                ((VolumeChooserListener) getActivity()).onVolumeChooserCanceled();
            }
        } else if (fragment1 != null) {
            // Reuses the activity's own intent as the carrier, with the volume stored under the
            // daily-target static amount key.
            Intent intent = getActivity().getIntent();
            intent.putExtra("extra_key_daily_target_setup_static_ml", result);
            fragment1.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            setTargetFragment(null, 0);
        } else {
            ((VolumeChooserListener) getActivity()).onVolumeChosen(result, requestCode);
        }

        super.onDismiss(dialog);
    }

    // shows an error for an invalid volume, otherwise stores the result and dismisses
    static void validateAndDismiss(VolumeChooserDialog dialog) {
        String text = dialog.volumeInput.getText().toString().trim();
        int value;
        if (text.isEmpty()) {
            value = 0;
        } else {
            value = Integer.parseInt(text);
        }
        // Empty text counts as 0, so when canBeZero is false both an empty field and 0 are
        // rejected. The description becomes a red error message, and the field is refilled and
        // selected for retyping.
        if (!dialog.canBeZero && value <= 0) {
            dialog.result = null;
            String message = dialog.getString(R.string.drink_create_new_volume_zero_message);
            dialog.descView.setText(message);
            dialog.descView.setTextColor(android.support.v4.content.c.c(dialog.getContext(), R.color.hc_brand_red_dark));
            dialog.volumeInput.setText(String.valueOf(value));
            dialog.volumeInput.selectAll();
            dialog.volumeInput.requestFocus();
            // Posted so that VolumeInputFocusRunnable runs on a later pass of the UI thread, after
            // the current changes.
            dialog.volumeInput.post(new VolumeInputFocusRunnable(dialog));
            return;
        }
        DeviceUtils.hideKeyboard(dialog.volumeInput);
        // An accepted value restores the original description and its secondary color in case an
        // earlier error replaced them.
        dialog.descView.setText(dialog.desc);
        dialog.descView.setTextColor(android.support.v4.content.c.c(dialog.getContext(), R.color.hc_light_text_secondary));
        // Fluid ounces go through UnitConverter; other units scale the whole number by a long
        // 1,000,000, so 250 gives 250000000 and 9999 gives 9999000000 without int overflow.
        if (dialog.unit == 2) {
            dialog.result = UnitConverter.fromFluidOunces((double) value);
        } else {
            dialog.result = value * 1000000L;
        }
        // Dismissing triggers onDismiss, which delivers the result just stored.
        dialog.dismiss();
    }
}
