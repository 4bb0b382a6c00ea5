package app.elteren;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.utils.BaseUnitUtils;

/**
 * The goal calculator's number field: an age, or a weight kept in grams and shown in kg or lb
 * (unit 1 or 2) with a switch between the two (the RadioGroup value_unit_group, when the layout
 * has it). The typed value is checked against error and warning limits: an error shows under the
 * field and refuses the value, a warning shows as helper text. Once a value was submitted, each
 * edit is checked again.
 */
public class EditTextUnitSwitcher extends TextInputLayout
        implements TextWatcher, TextView.OnEditorActionListener, View.OnFocusChangeListener, RadioGroup.OnCheckedChangeListener
{
    /** UnitType value of the shown unit, -1 for none. */
    public int unit = -1;
    /** The stored amount (years or grams), -1 for none. */
    public int amount = -1;
    public int type;
    public WeightRange errorRange;
    public WeightRange warningRange;
    public WeightListener listener;
    public RadioGroup unitGroup;
    public boolean submitted = false;

    public EditTextUnitSwitcher( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public void setup( int unit, int amount, int type, WeightRange errorRange, WeightRange warningRange, WeightListener listener )
    {
        this.unit = unit;
        this.amount = amount;
        this.type = type;
        this.errorRange = errorRange;
        this.warningRange = warningRange;
        this.listener = listener;
        EditText input = getEditText();
        input.addTextChangedListener( this );
        input.setOnEditorActionListener( this );
        input.setOnFocusChangeListener( this );
        unitGroup = findViewById( R.id.value_unit_group );
        if ( unitGroup != null ) {
            unitGroup.setOnCheckedChangeListener( this );
        }
        refresh();
    }

    public void setAmount( int amount )
    {
        this.amount = amount;
    }

    public void setUnit( int unit )
    {
        this.unit = unit;
    }

    /** Shows the stored amount in the shown unit. */
    public void refresh()
    {
        EditText input = getEditText();
        input.setText( amount == -1 ? "" : String.valueOf( toShown( amount ) ) );
        input.setSelection( input.length() );
        if ( unitGroup != null ) {
            unitGroup.check( unit == 2 ? R.id.value_unit_second : R.id.value_unit_first );
        }
        if ( type == SwitcherUnit.WEIGHT ) {
            setSuffixText( unit == 2 ? BaseUnitUtils.US_WEIGHT_SYMBOLS : BaseUnitUtils.METRIC_WEIGHT_SYMBOLS );
        }
    }

    /** The typed value in the shown unit; -1 when nothing is typed. */
    long typedValue()
    {
        String text = getEditText().getText().toString().trim();
        if ( text.isEmpty() ) {
            return -1;
        }
        try {
            return Long.parseLong( text );
        }
        catch ( NumberFormatException e ) {
            return Long.MAX_VALUE;
        }
    }

    int shownUnit( WeightRange range )
    {
        return unit == -1 ? range.unit : unit;
    }

    /** The typed amount (years or grams) when it keeps the error limits, else -1. */
    public int getValidAmount()
    {
        long value = typedValue();
        return value != -1 && errorRange.contains( value, shownUnit( errorRange ) ) ? toAmount( (int) value ) : -1;
    }

    public int getAmount()
    {
        return getValidAmount();
    }

    /**
     * Shows what the limits say of the typed value (while typing, a message kept for the submit
     * is left out) and returns the amount, or -1 when it is refused.
     */
    public int validate( boolean submitting )
    {
        long value = typedValue();
        int valid = getValidAmount();
        setError( valid == -1 ? errorRange.messageFor( value, shownUnit( errorRange ), submitting ) : null );
        setHelperText( valid == -1 ? null : warningRange.messageFor( value, shownUnit( warningRange ), submitting ) );
        return valid;
    }

    /** Checks the typed value; a valid one becomes the amount and is reported as entered. */
    public void submit()
    {
        submitted = true;
        int valid = validate( true );
        if ( valid == -1 ) {
            listener.onAmountError( (int) Math.min( typedValue(), Integer.MAX_VALUE ), unit );
            return;
        }
        amount = valid;
        listener.onAmountChanged( amount, unit );
        if ( getHelperText() != null ) {
            listener.onAmountWarning( amount, unit );
        }
        listener.onAmountEntered( amount, unit );
    }

    int toShown( int amount )
    {
        if ( type != SwitcherUnit.WEIGHT ) {
            return amount;
        }
        return unit == 2 ? BaseUnitUtils.UsUnits.getPoundsFromGramm( amount ) : BaseUnitUtils.MetricUnits.getKgFromGramm( amount );
    }

    int toAmount( int shown )
    {
        if ( type != SwitcherUnit.WEIGHT ) {
            return shown;
        }
        return unit == 2 ? BaseUnitUtils.MetricUnits.getGrammFromPounds( shown ) : BaseUnitUtils.MetricUnits.getGrammFromKg( shown );
    }

    @Override
    public void onCheckedChanged( RadioGroup group, int checkedId )
    {
        int checked = checkedId == R.id.value_unit_second ? 2 : 1;
        if ( checked == unit ) {
            return;
        }
        // What is typed stays the same weight, shown in the other unit.
        int typed = getValidAmount();
        if ( typed != -1 ) {
            amount = typed;
        }
        unit = checked;
        refresh();
        listener.onUnitChanged( unit );
    }

    @Override
    public boolean onEditorAction( TextView view, int actionId, KeyEvent event )
    {
        if ( actionId == EditorInfo.IME_ACTION_DONE ) {
            submit();
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange( View view, boolean hasFocus )
    {
        if ( hasFocus ) {
            listener.onInputStarted();
        }
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after )
    {
    }

    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count )
    {
    }

    @Override
    public void afterTextChanged( Editable s )
    {
        if ( submitted ) {
            validate( false );
        }
        if ( s.length() == 0 ) {
            listener.onAmountCleared( -1, unit );
        }
        listener.onInputChanged();
    }
}
