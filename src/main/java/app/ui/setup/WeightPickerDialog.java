/*
 * Shows a dialog where the user picks a body weight in whole pounds (unit 2) or in kilograms (any
 * other unit), starting from a weight in grams passed through newInstance's arguments. onCreate
 * reads the arguments and the tracker's unit. onCreateDialog then builds the picker with that
 * unit's range. On OK, WeightPositiveClickListener reads the picker through getPickerValue and
 * sends the weight, converted back to grams, to the target fragment.
 */
package app.ui.setup;

import android.os.Bundle;
import app.base.BaseDialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.runtime.AppConfig;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.utils.BaseUnitUtils;

public class WeightPickerDialog extends BaseDialogFragment {

    /**
     * Same fallback onCreate uses when the day argument is missing.
     */
    long day = -5364666000000L;
    private int weight;
    int initialWeight;
    int unit;
    NumberPicker weightPicker;
    private TextView unitView;

    public WeightPickerDialog() {
    }

    public static WeightPickerDialog newInstance(long day, int weight) {
        WeightPickerDialog fragment = new WeightPickerDialog();

        Bundle args = new Bundle();
        args.putLong("weight_chooser_day", day);
        args.putInt("weight_chooser_weight", weight);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        day = getArguments().getLong("weight_chooser_day", -5364666000000L);
        // Both fields come from the same argument and are -1 when it is absent; onCreateDialog
        // then replaces each with 70000 g.
        weight = getArguments().getInt("weight_chooser_weight", -1);
        initialWeight = getArguments().getInt("weight_chooser_weight", -1);
        // 1 is metric and 2 is US, as in UnitType.
        unit = AppConfig.getTracker().getUnitType().value;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_weight_chooser, null);

        // init views
        weightPicker = (NumberPicker) view.findViewById(R.id.weight_picker);
        unitView = (TextView) view.findViewById(R.id.weight_unit);
        // END init views

        if (weight == -1) {
            // default weight to 70kg
            weight = 70000;
        }
        if (initialWeight == -1) {
            initialWeight = 70000;
        }

        // The range is set before the value so the converted start weight falls inside the unit's
        // range: 1–400 lb or 1–890 kg.
        if (unit == 2) {
            weightPicker.setMinValue(1);
            weightPicker.setMaxValue(400);
            weightPicker.setValue(BaseUnitUtils.UsUnits.getPoundsFromGramm(weight));
            unitView.setText("lb");
        } else {
            weightPicker.setMinValue(1);
            weightPicker.setMaxValue(890);
            weightPicker.setValue(BaseUnitUtils.MetricUnits.getKgFromGramm(weight));
            unitView.setText("kg");
        }

        // This listener does nothing; the picked value is read only when OK is pressed.
        weightPicker.setOnValueChangedListener(new WeightValueChangeListener(this));

        // build dialog and return it
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.daily_target_setup_weight_title)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_button_ok, new WeightPositiveClickListener(this))
                .setNegativeButton(R.string.dialog_button_cancel, new WeightCancelClickListener(this))
                .create();
    }

    /**
     * Lets this package's listeners read the picker; it needs onCreateDialog to have set
     * weightPicker first.
     */
    static int getPickerValue(WeightPickerDialog dialog) {
        return dialog.weightPicker.getValue();
    }
}
