package app.ui.setup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zalrano.hydrocoach.share.utils.BaseUnitUtils;

/**
 * OK of WeightPickerDialog: the picked weight, in grams (picked in lb for unit 2, else kg), goes
 * to the target fragment as extra_key_daily_target_setup_weight with RESULT_OK.
 */
final class WeightPositiveClickListener implements DialogInterface.OnClickListener
{
    private final WeightPickerDialog dialog;

    WeightPositiveClickListener( WeightPickerDialog dialog )
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick( DialogInterface dialogInterface, int which )
    {
        int value = WeightPickerDialog.getPickerValue( dialog );
        int gram = dialog.unit == 2 ? BaseUnitUtils.MetricUnits.getGrammFromPounds( value ) : BaseUnitUtils.MetricUnits.getGrammFromKg( value );
        Fragment target = dialog.getTargetFragment();
        if ( target != null ) {
            target.onActivityResult( dialog.getTargetRequestCode(), Activity.RESULT_OK,
                    new Intent().putExtra( "extra_key_daily_target_setup_weight", gram ) );
        }
    }
}
