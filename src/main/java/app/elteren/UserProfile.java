package app.elteren;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;

import app.async.TaskRunner;
import app.base.BaseFragment;
import app.events.EventHelper;
import app.units.UnitType;

/**
 * Age page of the goal calculator. Ages outside 6 to 122 are refused; outside 13 to 90 only a
 * warning is shown. Submitting a valid age stores it on the host and moves on.
 */
public class UserProfile extends BaseFragment implements ElteRenPage, TextView.OnEditorActionListener, TextWatcher
{
    public TextInputLayout inputLayout;
    public ElteRenHost host;
    /**
     * Set by the first valid submit; from then on every edit updates the host at once.
     */
    public boolean ageEntered = false;

    @Override
    public final String getScreenName()
    {
        return "ElteRenPageAgeFragment";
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
        View view = inflater.inflate( R.layout.fragment_elteren_age_goal, container, false );
        TextView title = view.findViewById( R.id.fragment_elteren_title );
        title.setText( getString( R.string.elteren_age_title_goal ).toUpperCase() );
        inputLayout = view.findViewById( R.id.elteren_input_layout_goal );
        EditText input = inputLayout.getEditText();
        int age = ( (ElteRenActivity) host ).age;
        input.setText( age == -1 ? "" : String.valueOf( age ) );
        input.setOnEditorActionListener( this );
        input.addTextChangedListener( this );
        return view;
    }

    /**
     * The typed age, or -1 (with the error shown) when there is none or it is out of range.
     */
    public final int validate()
    {
        String text = inputLayout.getEditText().getText().toString().trim();
        int age;
        try {
            age = text.isEmpty() ? -1 : Integer.parseInt( text );
        }
        catch ( NumberFormatException e ) {
            age = -1;
        }
        inputLayout.setHelperText( null );
        if ( text.isEmpty() ) {
            inputLayout.setError( getString( R.string.age_validation_no_input ) );
            return -1;
        }
        if ( age == -1 || age > 122 ) {
            inputLayout.setError( getString( R.string.age_validation_too_much ) );
            return -1;
        }
        if ( age < 6 ) {
            inputLayout.setError( getString( R.string.age_validation_too_less ) );
            return -1;
        }
        inputLayout.setError( null );
        if ( age > 90 ) {
            inputLayout.setHelperText( getString( R.string.age_validation_warning_too_much ) );
        }
        else if ( age < 13 ) {
            inputLayout.setHelperText( getString( R.string.age_validation_warning_too_less ) );
        }
        return age;
    }

    public final void submit()
    {
        int age = validate();
        if ( age == -1 ) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt( "age", age );
        EventHelper.getInstance( getContext() ).logEvent( "goal_calc_age_entered", bundle );
        ageEntered = true;
        ( (ElteRenActivity) host ).age = age;
        host.setNextEnabled( true );
        host.showNextPage();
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
        if ( ageEntered ) {
            int age = validate();
            if ( age != -1 ) {
                ( (ElteRenActivity) host ).age = age;
            }
            host.setNextEnabled( age != -1 );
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
            host.setNextEnabled( ( (ElteRenActivity) host ).age != -1 );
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
            if ( ageEntered ) {
                validate();
            }
            // TaskRunner (any kind above 27) focuses the field and opens the keyboard.
            inputLayout.post( new TaskRunner( this, 28 ) );
        }
    }
}
