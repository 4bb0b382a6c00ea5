package app.ui.setup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zalrano.hydrocoach.R;

import app.base.BaseDialogFragment;
import app.runtime.AppConfig;
import app.units.UnitType;

/**
 * Body weight of a day's goal (request 25), picked in lb (US) or kg. Arguments weight_chooser_day
 * and weight_chooser_weight (grams; none starts at 70 kg); OK sends the weight in grams as
 * extra_key_daily_target_setup_weight to the target fragment, Cancel reports a cancel.
 */
public class WeightPickerDialog extends BaseDialogFragment implements DialogInterface.OnClickListener
{
    public long day = -5364666000000L;
    public int weight;
    public UnitType unit;
    public NumberPicker weightPicker;
    public TextView unitView;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        day = requireArguments().getLong( "weight_chooser_day", -5364666000000L );
        weight = requireArguments().getInt( "weight_chooser_weight", -1 );
        unit = AppConfig.getTracker().getUnitType();
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        View view = requireActivity().getLayoutInflater().inflate( R.layout.dialog_weight_picker_goal, null );
        weightPicker = view.findViewById( R.id.weight_picker_goal );
        unitView = view.findViewById( R.id.weight_picker_unit_goal );
        if ( weight <= 0 ) {
            weight = 70000;
        }
        // The range is set before the value, so the value is checked against these bounds.
        weightPicker.setMinValue( 1 );
        if ( unit == UnitType.US ) {
            weightPicker.setMaxValue( 400 );
            weightPicker.setValue( Math.round( weight / 453.6f ) );
            unitView.setText( "lb" );
        }
        else {
            weightPicker.setMaxValue( 890 );
            weightPicker.setValue( Math.round( weight / 1000.0f ) );
            unitView.setText( "kg" );
        }
        return new AlertDialog.Builder( requireActivity() )
                .setTitle( R.string.daily_target_setup_weight_title )
                .setView( view )
                .setCancelable( true )
                .setPositiveButton( R.string.ok_goal, this )
                .setNegativeButton( R.string.options_cancel_goal, this )
                .create();
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        Fragment target = getTargetFragment();
        if ( target == null ) {
            return;
        }
        Intent data = new Intent();
        if ( which == DialogInterface.BUTTON_POSITIVE ) {
            int value = weightPicker.getValue();
            data.putExtra( "extra_key_daily_target_setup_weight", unit == UnitType.US ? Math.round( value * 453.6f ) : value * 1000 );
            target.onActivityResult( getTargetRequestCode(), -1, data );
        }
        else {
            target.onActivityResult( getTargetRequestCode(), 0, data );
        }
        setTargetFragment( null, 0 );
    }
}
