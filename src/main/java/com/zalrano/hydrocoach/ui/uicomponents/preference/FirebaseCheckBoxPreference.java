package com.zalrano.hydrocoach.ui.uicomponents.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

import app.data.Preconditions;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseReference;

import preferenceui.CleanablePreference;

/**
 * A checkbox stored in the user's settings in the database instead of the shared preferences.
 * Its key is the value's path under users/<uid>/prf (e.g. "noti/use"); android:defaultValue is
 * shown while nothing is stored. A click writes the new state; the box follows the stored value.
 */
public class FirebaseCheckBoxPreference extends CheckBoxPreference implements CleanablePreference, ValueEventListener
{
    public DatabaseReference syncHelper;
    public boolean defaultChecked;

    public FirebaseCheckBoxPreference( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        setPersistent( false );
    }

    @Override
    protected Object onGetDefaultValue( TypedArray a, int index )
    {
        defaultChecked = a.getBoolean( index, false );
        return defaultChecked;
    }

    @Override
    public void onAttached()
    {
        super.onAttached();
        setChecked( defaultChecked );
        if ( syncHelper == null && getKey() != null )
        {
            syncHelper = Preconditions.settingsRoot().child( getKey() );
            syncHelper.addValueEventListener( this );
        }
    }

    @Override
    protected void onClick()
    {
        if ( syncHelper != null )
        {
            syncHelper.setValue( !isChecked() );
        }
    }

    @Override
    public void onDataChange( DataSnapshot snapshot )
    {
        Boolean value = snapshot.getValue( Boolean.class );
        setChecked( value == null ? defaultChecked : value );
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
