package app.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import app.widget.WidgetState;

/**
 * Parcelable creator of kind 10: a WidgetState read in its write order (version, flags, then the
 * bundle of Integer values).
 */
public final class ParcelableCreator implements Parcelable.Creator
{
    public final int kind;

    public ParcelableCreator( int kind )
    {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel( Parcel in )
    {
        WidgetState state = new WidgetState();
        state.version = in.readInt();
        state.flags = in.readInt();
        Bundle bundle = in.readBundle( getClass().getClassLoader() );
        state.extras = new HashMap();
        for ( String key : bundle.keySet() )
        {
            state.extras.put( key, bundle.getInt( key ) );
        }
        return state;
    }

    @Override
    public Object[] newArray( int size )
    {
        return new WidgetState[size];
    }
}
