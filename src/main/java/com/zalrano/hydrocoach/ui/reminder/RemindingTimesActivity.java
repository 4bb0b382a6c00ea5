/*
 * Edits one reminding time window per weekday and writes all seven to the realtime database.
 * onCreate loads each day's window from the tracker's ReminderSchedule into ranges and builds one
 * tagged row per day. A row tap goes through ClickDispatcher 3 to selectItem, which chains a
 * start-time picker and an end-time picker. Save stores the result, writes the whole week, redraws
 * the row and clears the selection. ranges, the row order in list and the day tags must stay in
 * step, because every method looks rows and windows up by day number.
 */
package com.zalrano.hydrocoach.ui.reminder;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import android.support.v4.media.session.a_2;

import app.runtime.AppConfig;
import app.settings.ClickDispatcher;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.TimeOfDayRange;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The reminding window of each week day (prf/rmdr/remindingTimes). A row per day (tag: the Joda
 * day of week); tapping a row selects it and asks for its start and end time, which are stored
 * at once (RESULT_OK); tapping the selected row unselects it.
 */
public class RemindingTimesActivity extends AppCompatActivity
{
    /**
     * True from the start of a database write in save until its completion callback runs.
     */
    public boolean isBusy;
    /**
     * Tag of the selected row, which is the day number as a string, for example "3" for Wednesday.
     * It is null when no row is selected.
     */
    public String selectedTag;
    public LinearLayout list;
    /**
     * Indexed by Joda day of week, 1 for Monday to 7 for Sunday. Slot 0 is never filled, which is
     * why the array has eight slots.
     */
    public final TimeOfDayRange[] ranges = new TimeOfDayRange[8];

    public static Intent createIntent( Context context, int caller, int day )
    {
        Intent intent = new Intent( context, RemindingTimesActivity.class );
        intent.putExtra( "remindingtimes.caller", caller );
        intent.putExtra( "remindingtimes.day", day );
        return intent;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setTitle( R.string.pref_title_reminding_times );
        list = new LinearLayout( this );
        list.setOrientation( LinearLayout.VERTICAL );
        ReminderSchedule schedule = AppConfig.getTracker().getReminder();
        // Monday of the current week; Joda weeks start on Monday, so on a Sunday this is six days
        // back. Adding day - 1 gives the date of each weekday.
        DateTime monday = new DateTime().withDayOfWeek( 1 );
        for ( int day = 1; day <= 7; day++ )
        {
            TimeOfDayRange range = ReminderSchedule.getRemindingTimeOfDaySafely( schedule, monday.plusDays( day - 1 ) );
            // A day with no stored window gets an off range instead of null, so showRow and save
            // never meet a null slot.
            ranges[day] = range == null ? off( day ) : single( range.getStartTime(), range.getEndTime(), day );
            LinearLayout row = new LinearLayout( this );
            // 16 dp in pixels. At density 2.0 this is 32 px, and the int cast drops any fraction.
            int padding = (int) ( 16 * getResources().getDisplayMetrics().density );
            row.setPadding( padding, padding, padding, padding );
            // The string tag lets selectItem parse the day back and lets findViewWithTag find the
            // row.
            row.setTag( String.valueOf( day ) );
            row.addView( new TextView( this ) );
            row.setOnClickListener( new ClickDispatcher( this, 3 ) );
            list.addView( row );
            // This must come after addView, because showRow reads child day - 1 from list.
            showRow( day );
        }
        setContentView( list );
    }

    public final void showRow( int day )
    {
        // Child day - 1 is the right row only because onCreate adds rows in order from Monday to
        // Sunday.
        ViewGroup row = (ViewGroup) list.getChildAt( day - 1 );
        TimeOfDayRange range = ranges[day];
        // The day name comes from Joda in the default locale.
        String name = monday().plusDays( day - 1 ).dayOfWeek().getAsText();
        ( (TextView) row.getChildAt( 0 ) ).setText( TimeOfDayRange.isOff( range ) ? name + ": " + getString( R.string.reminding_times_off )
                : name + ": " + range.getStartTime() + " - " + range.getEndTime() );
    }

    public final void selectItem( ViewGroup row, boolean animate )
    {
        // Only one row is highlighted at a time, so the previous selection is cleared first.
        if ( selectedTag != null )
        {
            unselectItem( (ViewGroup) list.findViewWithTag( selectedTag ), false );
        }
        selectedTag = (String) row.getTag();
        // Alpha 40 of 255 gives a light blue tint over the row.
        row.setBackgroundColor( Color.argb( 40, 0, 118, 255 ) );
        final int day = Integer.parseInt( selectedTag );
        // The start picker opens on the hour and minute of the DateTime returned for this day's
        // stored range and the current time.
        final DateTime start = TimeOfDayRange.getStartTimeOfDaySafely( ranges[day], new DateTime() );
        new TimePickerDialog( this, new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet( TimePicker view, final int startHour, final int startMinute )
            {
                DateTime end = TimeOfDayRange.getEndTimeOfDaySafely( ranges[day], new DateTime() );
                // The end picker opens only after a start time is chosen. Cancelling either picker
                // means save is never reached for this tap.
                new TimePickerDialog( RemindingTimesActivity.this, new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet( TimePicker view, int endHour, int endMinute )
                    {
                        // Times are zero-padded 24-hour strings in Locale.US, so 7:05 becomes
                        // "07:05" whatever the device locale is.
                        save( day, String.format( Locale.US, "%02d:%02d", startHour, startMinute ),
                                String.format( Locale.US, "%02d:%02d", endHour, endMinute ) );
                    }
                }, end.getHourOfDay(), end.getMinuteOfHour(), true ).show();
            }
        }, start.getHourOfDay(), start.getMinuteOfHour(), true ).show();
    }

    public final void unselectItem( ViewGroup row, boolean animate )
    {
        // The row may be null when no view carries the tag, and the selection is cleared anyway.
        if ( row != null )
        {
            row.setBackgroundColor( Color.TRANSPARENT );
        }
        selectedTag = null;
    }

    /**
     * Stores the day's window; the windows are written as one range per day. Once written, the
     * drink reminder is scheduled again, as on every change of the reminder settings.
     */
    public final void save( int day, String startTime, String endTime )
    {
        ranges[day] = single( startTime, endTime, day );
        // Exactly seven entries are written, Monday to Sunday, leaving out the empty slot 0.
        ArrayList<TimeOfDayRange> all = new ArrayList<>();
        for ( int d = 1; d <= 7; d++ )
        {
            all.add( ranges[d] );
        }
        isBusy = true;
        // The list replaces the value at child path prf/rmdr/remindingTimes under the reference
        // from a_2.b.
        a_2.b( FirebaseAuth.getInstance().f ).child( "prf" ).child( "rmdr" ).child( "remindingTimes" ).setValue( all )
                .addOnCompleteListener( new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete( Task<Void> task )
                    {
                        // The completion callback does not check task success, so the reminder is
                        // rescheduled after a failed write as well.
                        isBusy = false;
                        Bundle data = new Bundle();
                        data.putBoolean( "SCHEDULE_DRINK_REMINDER", true );
                        getApplicationContext().startService( UpdatePeripheryService.createIntent( RemindingTimesActivity.this, data ) );
                    }
                } );
        // The row is redrawn, the selection cleared and RESULT_OK set right away, without waiting
        // for the write to finish.
        showRow( day );
        unselectItem( (ViewGroup) list.findViewWithTag( String.valueOf( day ) ), true );
        setResult( RESULT_OK );
    }

    private static DateTime monday()
    {
        // withDayOfWeek keeps the current time of day, and only the date is used.
        return new DateTime().withDayOfWeek( 1 );
    }

    private static TimeOfDayRange single( String startTime, String endTime, int day )
    {
        TimeOfDayRange range = new TimeOfDayRange();
        range.setStartTime( startTime );
        range.setEndTime( endTime );
        // Each range lists only the single day it belongs to.
        ArrayList<Integer> days = new ArrayList<>();
        days.add( day );
        range.setDays( days );
        return range;
    }

    private static TimeOfDayRange off( int day )
    {
        // An off day is kept as a range whose start and end are both the string "-99".
        return single( "-99", "-99", day );
    }
}
