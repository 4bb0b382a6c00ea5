package com.zalrano.hydrocoach.ui.uicomponents.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import app.data.Preconditions;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseReference;
import com.zalrano.hydrocoach.R;

import preferenceui.CleanablePreference;

/**
 * A number stored in the user's settings in the database, picked in a dialog (SoundPreferences).
 * Its key is the value's path under users/<uid>/prf (e.g. "noti/reminderRepeatCount"); the
 * picker runs from pickerMin to pickerMax and the stored value is the picked one times
 * pickerFactor (e.g. 60000 to store minutes as milliseconds). android:defaultValue is the stored
 * value used while nothing is stored.
 */
public class FirebaseNumberPickerPreference extends DialogPreference implements CleanablePreference, ValueEventListener
{
    public final String dialogTag;
    public final int min;
    public final int max;
    public final int factor;
    public int defaultStored;
    public int value;
    public DatabaseReference syncHelper;

    public FirebaseNumberPickerPreference( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        setPersistent( false );
        TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.FirebaseNumberPickerPreference );
        min = a.getInt( R.styleable.FirebaseNumberPickerPreference_pickerMin, 0 );
        max = a.getInt( R.styleable.FirebaseNumberPickerPreference_pickerMax, 100 );
        factor = Math.max( 1, a.getInt( R.styleable.FirebaseNumberPickerPreference_pickerFactor, 1 ) );
        a.recycle();
        dialogTag = "number_picker_" + getKey();
        value = defaultStored / factor;
    }

    @Override
    protected Object onGetDefaultValue( TypedArray a, int index )
    {
        // Runs inside the super constructor, before factor is read.
        defaultStored = a.getInt( index, 0 );
        return defaultStored;
    }

    @Override
    public void onAttached()
    {
        super.onAttached();
        if ( syncHelper == null && getKey() != null )
        {
            syncHelper = Preconditions.settingsRoot().child( getKey() );
            syncHelper.addValueEventListener( this );
        }
    }

    /** Stores the picked number (times the factor). */
    public void save( int picked )
    {
        value = picked;
        if ( syncHelper != null )
        {
            syncHelper.setValue( (long) picked * factor );
        }
    }

    @Override
    public void onDataChange( DataSnapshot snapshot )
    {
        Long stored = snapshot.getValue( Long.class );
        value = (int) ( ( stored == null ? defaultStored : stored ) / factor );
    }

    @Override
    public void onCancelled( DatabaseError error )
    {
    }

    @Override
    public void clean()
    {
        if ( syncHelper != null )
        {
            syncHelper.removeEventListener( this );
            syncHelper = null;
        }
    }
}
