/*
 * Shows a single-choice list of activity levels and returns the tapped level through
 * ChooserItemClickListener in mode 0. onCreate reads unit, current level, base amount and the
 * static flag from the arguments, and onCreateDialog then uses them to build the list adapter and
 * pre-check a row. When isStatic is set, no row is pre-checked. The OK button and the key handling
 * are handed to shared listener classes, each selected by a mode number.
 */
package app.ui.setup;

import app.intake.tasks.DialogClickListener;
import app.intake.ui.ChooserListAdapter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.model.ActivityLevel;
import app.listeners.DialogKeyListener;
import app.units.UnitType;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;

public class LifestyleChooserDialog extends DialogFragment {

    public ActivityLevel lifestyle;
    public UnitType unit;
    public long baseAmount;
    public boolean isStatic;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // This relies on onCreate having already filled unit, baseAmount, lifestyle and isStatic
        // from the arguments.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.choose_list_dialog, null);
        ListView list = dialogView.findViewById(R.id.choose_list);
        list.setAdapter(new ChooserListAdapter(getActivity(), baseAmount, unit));
        list.setOnItemClickListener(new ChooserItemClickListener(this, 0));

        // In static mode the list opens with no row selected.
        if (!isStatic) {
            // rows follow the enum order; any other value checks the first row
            int itemIndex = 0;
            switch (lifestyle.ordinal()) {
                case 1:
                    itemIndex = 1;
                    break;
                case 2:
                    itemIndex = 2;
                    break;
                case 3:
                    itemIndex = 3;
                    break;
            }
            list.setItemChecked(itemIndex, true);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.daily_target_setup_lifestyle_title);
        builder.setView(dialogView);
        builder.setCancelable(true);
        builder.setOnKeyListener(new DialogKeyListener(this, 2));
        builder.setPositiveButton(R.string.ok, new DialogClickListener(this, 6));
        return builder.create();
    }

    /** The level of a list row, as ChooserItemClickListener maps it (any other row: INACTIVE). */
    public static ActivityLevel getLifestyleFromListPosition(int position) {
        // For example, position 2 gives ACTIVE, while 7 or -1 gives INACTIVE.
        return position == 1 ? ActivityLevel.NORMAL : position == 2 ? ActivityLevel.ACTIVE
                : position == 3 ? ActivityLevel.VERY_ACTIVE : ActivityLevel.INACTIVE;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing unit argument passes -1 to UnitType.fromValue.
        this.unit = UnitType.fromValue(requireArguments().getInt("lifestyle_chooser_unit", -1));
        // A missing lifestyle argument falls back to code 10.
        this.lifestyle = ActivityLevel.fromCode(requireArguments().getInt("lifestyle_chooser_lifestyle", 10));
        // The default base amount depends on the unit, so the unit has to be read first.
        this.baseAmount = requireArguments().getLong("lifestyle_chooser_base_amount", Measurement.getDefaultDailyTarget(this.unit));
        this.isStatic = requireArguments().getBoolean("lifestyle_chooser_is_static", false);
    }
}
