/*
 * Shows a dialog that asks for one whole number in the range [min, max], pre-filled with a
 * starting value. newInstance packs the settings into the fragment arguments, onCreate copies them
 * into fields, and onCreateDialog builds the view from them. onStart gives the OK button a handler
 * that calls submitValue, which checks the range: a valid value is stored in result and the dialog
 * is dismissed, while an invalid one shows an error and keeps the dialog open. onDismiss then
 * hands result to the target fragment through onActivityResult, or else to the host activity.
 */
package input;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import app.base.BaseDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.zalrano.hydrocoach.util.LogUtil;

public class NumberInputDialog extends BaseDialogFragment {
    /**
     * The accepted number, or null while nothing valid has been accepted or after a cancel.
     * onDismiss reads it to choose between RESULT_OK and RESULT_CANCELED.
     */
    public Integer result = null;
    private static final String KEY_PARAM_VOLUME =
            "numbertextinput.volume";
    private static final String KEY_PARAM_MIN =
            "numbertextinput.min";
    private static final String KEY_PARAM_MAX =
            "numbertextinput.max";
    private static final String KEY_PARAM_TITLE =
            "numbertextinput.title";
    private static final String KEY_PARAM_MESSAGE =
            "numbertextinput.message";
    private static final String KEY_PARAM_HINT =
            "numbertextinput.hint";
    private static final String KEY_PARAM_UNIT =
            "numbertextinput.unit";
    private static final String KEY_PARAM_REQUESTCODE =
            "numbertextinput.requestcode";

    protected int volume;
    protected int min;
    protected int max;
    protected String title;
    protected String message;
    protected String hint;
    protected String unit;
    protected int requestCode;

    private static String TAG = LogUtil.makeLogTag(NumberInputDialog.class);

    public static NumberInputDialog newInstance(Context context, long time, String title,
                                                    String message) {
        NumberInputDialog dialog = new NumberInputDialog();
        final int amount = 1;
        // Turns milliseconds into whole minutes, dropping any fraction: 5,400,000 ms gives 90, and
        // 90,000 ms (1.5 minutes) gives 1.
        int value = (int) ((float) time / 60000);
        String unit = context.getString(R.string.digital_config_minutes);
        String hint = context.getString(R.string.time_input_hint, unit);
        // One day in minutes, 1440. This is the largest accepted value, and its four digits also
        // set the input's length limit.
        int maxDay = 24 * 60;
        Bundle args = new Bundle();
        args.putInt(KEY_PARAM_VOLUME, value);
        args.putInt(KEY_PARAM_MIN, amount);
        args.putInt(KEY_PARAM_MAX, maxDay);
        args.putString(KEY_PARAM_TITLE, title);
        args.putString(KEY_PARAM_MESSAGE, message);
        args.putString(KEY_PARAM_HINT, hint);
        args.putString(KEY_PARAM_UNIT, unit);
        // Fixed request code, passed back to the host activity through onNumberEntered when no
        // target fragment is set.
        args.putInt(KEY_PARAM_REQUESTCODE,  1);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are expected to come from newInstance. A dialog created without arguments
        // gets null here, and the getInt calls would throw.
        Bundle arguments = getArguments();
        volume = arguments.getInt(KEY_PARAM_VOLUME);
        min = arguments.getInt(KEY_PARAM_MIN);
        max = arguments.getInt(KEY_PARAM_MAX);
        title = arguments.getString(KEY_PARAM_TITLE);
        message = arguments.getString(KEY_PARAM_MESSAGE);
        hint = arguments.getString(KEY_PARAM_HINT);
        unit = arguments.getString(KEY_PARAM_UNIT);
        requestCode = arguments.getInt(KEY_PARAM_REQUESTCODE);
    }

    public EditText valueInput;

    private TextView messageView;
    TextView errorView;

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_number_text_input, null);
        valueInput = (EditText) dialogView.findViewById(R.id.value);
        messageView = (TextView) dialogView.findViewById(R.id.message);
        errorView = (TextView) dialogView.findViewById(R.id.error);
        TextView unitInput = (TextView) dialogView.findViewById(R.id.unit);
        unitInput.setText(unit);
        messageView.setText(this.message);
        valueInput.setText(String.valueOf(volume));
        valueInput.setHint(hint);
        // Limits typing to as many characters as max has digits, so 4 for 1440. A value such as
        // 9999 can still be typed and is then rejected by submitValue's range check.
        valueInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(String.valueOf
                (max).length())});
        // Lets the keyboard's Done action submit the value, exactly as the OK button does.
        valueInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Done is consumed so it has no default effect. The value is submitted the same
                // way as with the OK button.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    applyTypedValue();
                    return true;
                }
                return false;
            }
        });

        alertDialogBuilder
                .setTitle(title)
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_button_ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                String s = valueInput.getText().toString();
                                int value = 0;
                                if (!TextUtils.isEmpty(s)) {
                                    value = Integer.parseInt(s);
                                }
                                if (value <= min) {
                                    value = min;
                                }
                                result = value;
                                DeviceUtils.hideKeyboard(valueInput);
                            }
                        })
                .setNegativeButton(R.string.dialog_button_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                DeviceUtils.hideKeyboard(valueInput);
                                result = null;
                            }
                        });

        final AlertDialog alertDialog = (AlertDialog) alertDialogBuilder.create();
        // Focusing the input and setting SOFT_INPUT_STATE_VISIBLE makes the keyboard appear
        // together with the dialog. The window check guards against a dialog that has no window
        // yet.
        valueInput.requestFocus();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button ok = d.getButton(Dialog.BUTTON_POSITIVE);
            // Replacing the button's click listener after the dialog is shown stops the automatic
            // dismissal that AlertDialog buttons normally perform. That lets submitValue keep the
            // dialog open when the value is out of range.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitValue();
                }
            });
        }
    }

    /** The keyboard's Done as EditorActionListener reports it: the same as OK. */
    public final void applyTypedValue() {
        submitValue();
    }

    // Accepts the entered value if it lies within [min, max], otherwise shows the error
    private void submitValue() {
        // Surrounding spaces are ignored. An empty field counts as 0, which with newInstance's min
        // of 1 leads to the too-small error.
        String s = valueInput.getText().toString().trim();
        int value;
        if (s.isEmpty()) {
            value = 0;
        } else {
            value = Integer.parseInt(s);
        }
        // Both bounds are inclusive. With min 1 and max 1440: 90 is accepted, 0 gives the
        // too-small error naming 1, and 2000 gives the too-much error naming 1440.
        if (value >= min && value <= max) {
            DeviceUtils.hideKeyboard(valueInput);
            errorView.setVisibility(View.GONE);
            result = value;
            dismiss();
            return;
        }
        // Clears any earlier value so that a failed attempt can't be delivered by onDismiss.
        result = null;
        int errorResId;
        Object[] formatArgs;
        if (value < min) {
            errorResId = R.string.goal_validation_too_less;
            formatArgs = new Object[]{min};
        } else {
            errorResId = R.string.goal_validation_too_much;
            formatArgs = new Object[]{max};
        }
        String error = getString(errorResId, formatArgs);
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(error);
        // Writes back the parsed number, which also normalises the text (for example, " 007 "
        // becomes "7"). Selecting it all means the next keystroke replaces the value.
        valueInput.setText(String.valueOf(value));
        valueInput.selectAll();
        valueInput.requestFocus();
        // Showing the keyboard is posted so it runs after the focus request has taken effect. It
        // returns quietly if the fragment has lost its context in the meantime.
        valueInput.post(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                InputMethodManager imm =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(valueInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back press or a touch outside the dialog. With result cleared here, onDismiss reports a
        // cancel.
        DeviceUtils.hideKeyboard(valueInput);
        // If the user cancelled, result is empty
        this.result = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Without an activity, nothing is delivered and super.onDismiss is not reached.
        if (getActivity() == null) {
            return;
        }
        Fragment targetFragment = getTargetFragment();
        if (result == null) {
            if (targetFragment != null) {
                // The activity's own intent carries the result, so extras put on it stay on that
                // intent afterwards.
                Intent intent = getActivity().getIntent();
                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED,
                                                intent);
                // Unlinking the target after delivery means that fragment receives this result
                // only once.
                setTargetFragment(null, 0);
            } else {
                Activity activity = getActivity();
            }
        } else {
            // A target fragment gets the value under the extra key below with RESULT_OK. Without a
            // target, the host activity must implement NumberTextInputListener, or the cast fails.
            if (targetFragment != null) {
                Intent intent = getActivity().getIntent();
                intent.putExtra("extra_key_daily_target_setup_static_ml", result);
                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                setTargetFragment(null, 0);
            } else {
                ((NumberTextInputListener) getActivity()).onNumberEntered(result, requestCode);
            }
        }
        // Reached only when an activity was present, after the result has been delivered.
        super.onDismiss(dialog);
    }
}
