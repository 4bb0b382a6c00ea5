/*
 * Reports a cancelled weight pick by calling the target fragment's onActivityResult directly, with
 * the dialog's target request code, RESULT_CANCELED and an empty Intent.
 */
package app.ui.setup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Cancel of WeightPickerDialog: the target fragment gets RESULT_CANCELED.
 */
final class WeightCancelClickListener implements DialogInterface.OnClickListener
{
    private final WeightPickerDialog dialog;

    WeightCancelClickListener( WeightPickerDialog dialog )
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick( DialogInterface dialogInterface, int which )
    {
        Fragment target = dialog.getTargetFragment();
        // Without a target fragment, no result is delivered.
        if ( target != null ) {
            target.onActivityResult( dialog.getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent() );
        }
    }
}
