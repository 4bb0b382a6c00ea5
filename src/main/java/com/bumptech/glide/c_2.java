package com.bumptech.glide;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;

import app.dates.DateKeys;
import app.handler.DayRange;

import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;

import org.joda.time.ReadableInstant;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

/**
 * The app's static helpers that the build tool moved into this package (not part of glide):
 * error reports, the date and time pickers, and the weather of a day.
 */
public final class c_2
{
    private static final String TAG = "hc_report";

    /**
     * Reports an error the app recovered from (there is no crash reporter: it goes to the log).
     */
    public static void s( Throwable error )
    {
        Log.e( TAG, "non-fatal", error );
    }

    public static void r( Throwable error )
    {
        Log.w( TAG, "caught", error );
    }

    /**
     * Reports a message for a later look at an error.
     */
    public static void o( String message )
    {
        Log.w( TAG, message );
    }

    /**
     * Prepares the interstitial ad; no ads SDK is part of the app, so there is nothing to prepare.
     */
    public static void f()
    {
    }

    public static DatePickerDialog k( Context context, int year, int month, int dayOfMonth,
            DatePickerDialog.OnDateSetListener listener )
    {
        return new DatePickerDialog( context, listener, year, month, dayOfMonth );
    }

    public static TimePickerDialog m( Context context, int hourOfDay, int minute, boolean is24Hour,
            TimePickerDialog.OnTimeSetListener listener )
    {
        return new TimePickerDialog( context, listener, hourOfDay, minute, is24Hour );
    }

    /**
     * The signed-in user's weather of a day: users/&lt;uid&gt;/wtr/&lt;day key&gt;.
     */
    public static DatabaseReference z( ReadableInstant day )
    {
        FirebaseUser user = FirebaseAuth.getInstance().f;
        return android.support.v4.media.session.a_2.b( user ).child( "wtr" ).child( DateKeys.toKey( day ) );
    }

    /**
     * Stores the weather of a day (the one the user set, or the measured one).
     */
    public static void t( DayRange day, WeatherRecord weather, WeatherRecord previous )
    {
        if ( FirebaseAuth.getInstance().f == null ) {
            return;
        }
        z( day.day ).setValue( weather );
    }
}
