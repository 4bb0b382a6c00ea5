package input;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import com.zalrano.hydrocoach.R;

import app.intake.tasks.DialogClickListener;
import app.intake.tasks.EditorActionListener;
import app.util.AmountComparator;

/**
 * Asks for a whole number between "numbertextinput.min" and "numbertextinput.max". OK closes only
 * with a number in range; the number goes to the target fragment (RESULT_OK, extra
 * "extra_key_daily_target_setup_static_ml") or to the host activity (SnapshotListener). A null
 * result on dismiss means cancelled.
 */
public class NumberInputDialog extends AppCompatDialogFragment
{
    public Integer result = null;
    public EditText input;
    public TextView errorView;
    public int volume;
    public int min;
    public int max;
    public int requestCode;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        Bundle arguments = requireArguments();
        volume = arguments.getInt( "numbertextinput.volume" );
        min = arguments.getInt( "numbertextinput.min" );
        max = arguments.getInt( "numbertextinput.max" );
        requestCode = arguments.getInt( "numbertextinput.requestcode" );
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        Bundle arguments = requireArguments();
        View view = requireActivity().getLayoutInflater().inflate( R.layout.number_input_dialog, null );
        input = view.findViewById( R.id.number_input_value );
        errorView = view.findViewById( R.id.number_input_error );
        ( (TextView) view.findViewById( R.id.number_input_message ) ).setText( arguments.getString( "numbertextinput.message" ) );
        ( (TextView) view.findViewById( R.id.number_input_unit ) ).setText( arguments.getString( "numbertextinput.unit" ) );
        input.setText( String.valueOf( volume ) );
        input.setHint( arguments.getString( "numbertextinput.hint" ) );
        input.setFilters( new InputFilter[] { new InputFilter.LengthFilter( String.valueOf( max ).length() ) } );
        input.setOnEditorActionListener( new EditorActionListener( this, 1 ) );
        AlertDialog dialog = new AlertDialog.Builder( requireActivity() ).setTitle( arguments.getString( "numbertextinput.title" ) )
                .setView( view ).setCancelable( true ).setPositiveButton( android.R.string.ok, null )
                .setNegativeButton( android.R.string.cancel, new DialogClickListener( this, 5 ) ).create();
        input.requestFocus();
        if ( dialog.getWindow() != null )
        {
            dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
        }
        return dialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if ( dialog != null )
        {
            dialog.getButton( DialogInterface.BUTTON_POSITIVE ).setOnClickListener( view -> applyTypedValue() );
        }
    }

    /** Takes a number in range and closes; else shows what the range is. */
    public final void applyTypedValue()
    {
        String text = input.getText().toString().trim();
        int value = text.isEmpty() ? 0 : Integer.parseInt( text );
        if ( value >= min && value <= max )
        {
            AmountComparator.hideKeyboard( input );
            result = value;
            dismiss();
            return;
        }
        result = null;
        errorView.setVisibility( View.VISIBLE );
        errorView.setText( value < min ? getString( R.string.number_input_too_small, min ) : getString( R.string.number_input_too_big, max ) );
        input.selectAll();
    }

    @Override
    public void onCancel( DialogInterface dialog )
    {
        AmountComparator.hideKeyboard( input );
        result = null;
    }

    @Override
    public void onDismiss( DialogInterface dialog )
    {
        if ( getActivity() == null )
        {
            return;
        }
        Fragment target = getTargetFragment();
        if ( target != null )
        {
            Intent data = new Intent();
            if ( result != null )
            {
                data.putExtra( "extra_key_daily_target_setup_static_ml", result );
            }
            target.onActivityResult( getTargetRequestCode(), result == null ? 0 : -1, data );
            setTargetFragment( null, 0 );
        }
        else if ( result != null )
        {
            ( (SnapshotListener) getActivity() ).onNumberEntered( result, requestCode );
        }
        super.onDismiss( dialog );
    }
}
