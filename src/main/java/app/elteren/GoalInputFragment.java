package app.elteren;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;

import app.async.TaskRunner;
import app.base.BaseFragment;
import app.events.EventHelper;
import app.units.UnitType;

/**
 * Weight page of the goal calculator, in kg (METRIC) or lb (US). Hard limits 10 to 600 kg / 20 to
 * 1500 lb, warnings outside 30 to 200 kg / 65 to 450 lb. The host keeps the weight in grams.
 */
public class GoalInputFragment extends BaseFragment
        implements ElteRenPage, TextView.OnEditorActionListener, TextWatcher, RadioGroup.OnCheckedChangeListener
{
    public TextInputLayout inputLayout;
    public RadioGroup unitGroup;
    public ElteRenHost host;
    /**
     * Set by the first valid submit; from then on every edit updates the host at once.
     */
    public boolean valueEntered = false;

    @Override
    public final String getScreenName()
    {
        return "ElteRenPageWeightFragment";
    }

    @Override
    public final void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        host = (ElteRenHost) getActivity();
    }

    @Override
    public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.fragment_elteren_weight_goal, container, false );
        TextView title = view.findViewById( R.id.fragment_elteren_title );
        title.setText( getString( R.string.daily_target_setup_weight_title ).toUpperCase() );
        inputLayout = view.findViewById( R.id.elteren_input_layout_goal );
        unitGroup = view.findViewById( R.id.elteren_weight_unit_goal );
        showWeight();
        inputLayout.getEditText().setOnEditorActionListener( this );
        inputLayout.getEditText().addTextChangedListener( this );
        unitGroup.setOnCheckedChangeListener( this );
        return view;
    }

    public static int toUnit( int gram, UnitType unit )
    {
        return unit == UnitType.US ? Math.round( gram / 0.4536f / 1000.0f ) : Math.round( gram / 1000.0f );
    }

    public static int toGram( int value, UnitType unit )
    {
        return unit == UnitType.US ? Math.round( value * 453.6f ) : value * 1000;
    }

    public final void showWeight()
    {
        ElteRenActivity activity = (ElteRenActivity) host;
        unitGroup.check( activity.weightUnit == UnitType.US ? R.id.elteren_weight_lb_goal : R.id.elteren_weight_kg_goal );
        EditText input = inputLayout.getEditText();
        input.setText( activity.weight == -1 ? "" : String.valueOf( toUnit( activity.weight, activity.weightUnit ) ) );
        inputLayout.setSuffixText( activity.weightUnit == UnitType.US ? "lb" : "kg" );
    }

    /**
     * The typed weight in the shown unit, or -1 (with the error shown) when there is none or it is
     * out of range.
     */
    public final int validate()
    {
        boolean us = ( (ElteRenActivity) host ).weightUnit == UnitType.US;
        String text = inputLayout.getEditText().getText().toString().trim();
        int value;
        try {
            value = text.isEmpty() ? -1 : Integer.parseInt( text );
        }
        catch ( NumberFormatException e ) {
            value = -1;
        }
        inputLayout.setHelperText( null );
        if ( text.isEmpty() ) {
            inputLayout.setError( getString( R.string.weight_validation_no_input ) );
            return -1;
        }
        if ( value == -1 || value > ( us ? 1500 : 600 ) ) {
            inputLayout.setError( getString( R.string.weight_validation_too_much ) );
            return -1;
        }
        if ( value < ( us ? 20 : 10 ) ) {
            inputLayout.setError( getString( R.string.weight_validation_too_less ) );
            return -1;
        }
        inputLayout.setError( null );
        if ( value > ( us ? 450 : 200 ) ) {
            inputLayout.setHelperText( getString( R.string.weight_validation_warning_too_much ) );
        }
        else if ( value < ( us ? 65 : 30 ) ) {
            inputLayout.setHelperText( getString( R.string.weight_validation_warning_too_less ) );
        }
        return value;
    }

    public final void submit()
    {
        int value = validate();
        if ( value == -1 ) {
            return;
        }
        ElteRenActivity activity = (ElteRenActivity) host;
        Bundle bundle = new Bundle();
        bundle.putInt( "weight", value );
        bundle.putString( "unit", EventHelper.unitName( activity.weightUnit, "empty" ) );
        EventHelper.getInstance( getContext() ).logEvent( "goal_calc_weight_entered", bundle );
        valueEntered = true;
        activity.weight = toGram( value, activity.weightUnit );
        host.setNextEnabled( true );
        host.showNextPage();
    }

    @Override
    public final void onCheckedChanged( RadioGroup group, int checkedId )
    {
        ElteRenActivity activity = (ElteRenActivity) host;
        UnitType unit = checkedId == R.id.elteren_weight_lb_goal ? UnitType.US : UnitType.METRIC;
        if ( unit == activity.weightUnit ) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString( "unit", EventHelper.unitName( unit, "empty" ) );
        EventHelper.getInstance( getContext() ).logEvent( "goal_calc_weight_unit_changed", bundle );
        activity.weightUnit = unit;
        showWeight();
    }

    @Override
    public final boolean onEditorAction( TextView view, int actionId, KeyEvent event )
    {
        // 6 is IME_ACTION_DONE
        if ( actionId == 6 ) {
            submit();
            return true;
        }
        return false;
    }

    @Override
    public final void beforeTextChanged( CharSequence s, int start, int count, int after )
    {
    }

    @Override
    public final void onTextChanged( CharSequence s, int start, int before, int count )
    {
    }

    @Override
    public final void afterTextChanged( Editable s )
    {
        if ( valueEntered ) {
            ElteRenActivity activity = (ElteRenActivity) host;
            int value = validate();
            if ( value != -1 ) {
                activity.weight = toGram( value, activity.weightUnit );
            }
            host.setNextEnabled( value != -1 );
        }
    }

    @Override
    public final void onValueSelected( int amount, UnitType unit )
    {
    }

    @Override
    public final void onPrevious()
    {
        if ( isAdded() ) {
            host.setNextEnabled( ( (ElteRenActivity) host ).weight != -1 );
        }
    }

    @Override
    public final void onNext()
    {
        if ( isAdded() ) {
            submit();
        }
    }

    @Override
    public final void onReset()
    {
    }

    @Override
    public final void onPageShown()
    {
        if ( isAdded() && inputLayout != null ) {
            if ( valueEntered ) {
                validate();
            }
            // TaskRunner kind 27 focuses the field and opens the keyboard.
            inputLayout.post( new TaskRunner( this, 27 ) );
        }
    }
}
