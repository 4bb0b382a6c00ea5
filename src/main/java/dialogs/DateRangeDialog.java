/*
 * Builds an alert dialog whose view is a vertical layout with two buttons, one for each end of a
 * day range. A tap on either button opens a date picker seeded with that bound's current day. The
 * chosen day replaces the bound and, when needed, moves the other bound so the start never lies
 * after the end. The buttons are then relabelled. The confirm button calls the subclass's
 * onConfirm, which reads startDate and endDate. The cancel button leaves both untouched.
 */
package dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

import java.text.DateFormat;

/**
 * Lets the user pick a range of days: a start and an end day (both today at first), each on its
 * own button that opens a date picker. The confirm button hands the range (start of the first
 * day, end of the last day) to onConfirm.
 */
public abstract class DateRangeDialog extends DialogFragment
{
    /**
     * Midnight at the start of today, so the range covers whole days.
     */
    public BaseDateTime startDate = new DateTime().withTimeAtStartOfDay();
    /**
     * The last millisecond of today (23:59:59.999), so the end day counts in full.
     */
    public BaseDateTime endDate = new DateTime().millisOfDay().withMaximumValue();
    public Button startButton;
    public Button endButton;

    public abstract String getDialogTitle();

    public abstract String getConfirmText();

    public abstract void onConfirm();

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        LinearLayout layout = new LinearLayout( requireContext() );
        layout.setOrientation( LinearLayout.VERTICAL );
        startButton = new Button( requireContext() );
        endButton = new Button( requireContext() );
        layout.addView( startButton );
        layout.addView( endButton );
        startButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                pick( true );
            }
        } );
        endButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                pick( false );
            }
        } );
        // Labels the buttons before the dialog shows, which is only possible now that both buttons
        // exist.
        updateButtons();
        return new AlertDialog.Builder( requireContext() )
                .setTitle( getDialogTitle() )
                .setView( layout )
                .setPositiveButton( getConfirmText(), new android.content.DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( android.content.DialogInterface dialog, int which )
                    {
                        // The subclass reads startDate and endDate here, before the alert dialog
                        // dismisses itself.
                        onConfirm();
                    }
                } )
                .setNegativeButton( android.R.string.cancel, null )
                .create();
    }

    public final void pick( final boolean start )
    {
        // Only the calendar day of the bound is used, to seed the picker.
        DateTime current = new DateTime( ( start ? startDate : endDate ).getMillis() );
        // The picker takes months counted from 0 while Joda counts from 1, hence the minus one
        // when opening it.
        new DatePickerDialog( requireContext(), new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet( DatePicker view, int year, int month, int dayOfMonth )
            {
                // Adds one back to the picker's month, so March arrives as 2 and becomes 3.
                DateTime day = new DateTime().withDate( year, month + 1, dayOfMonth );
                if ( start )
                {
                    startDate = day.withTimeAtStartOfDay();
                    // If the new start passes the end, the end moves to the last millisecond of
                    // the same day. For example, with the end on the 5th and the 8th picked as
                    // start, both bounds fall on the 8th.
                    if ( endDate.getMillis() < startDate.getMillis() )
                    {
                        endDate = day.millisOfDay().withMaximumValue();
                    }
                }
                else
                {
                    endDate = day.millisOfDay().withMaximumValue();
                    // This mirrors the start case: an end before the start pulls the start to
                    // midnight of the same day.
                    if ( startDate.getMillis() > endDate.getMillis() )
                    {
                        startDate = day.withTimeAtStartOfDay();
                    }
                }
                updateButtons();
            }
        }, current.getYear(), current.getMonthOfYear() - 1, current.getDayOfMonth() ).show();
    }

    public final void updateButtons()
    {
        // The medium date format of the default locale shows only the date, so the times of day
        // never appear on the buttons.
        DateFormat format = DateFormat.getDateInstance( DateFormat.MEDIUM );
        startButton.setText( format.format( startDate.toDate() ) );
        endButton.setText( format.format( endDate.toDate() ) );
    }
}
