/*
 * Lists the user's cup sizes from a live database listener and lets the mode decide what the add
 * button does: log a drink, or return one or several chosen cup ids to the caller. In mode 1,
 * logging runs as a chain: startInsert, onDayTotalLoaded and addIntake each attach a listener for
 * one read, and the cup, running total, drink and target are carried along to finishInsert, which
 * writes the drink and closes. The chosen time (refreshTime), the selection fields and the day are
 * shared by the UI handlers and the insert steps. Closing after an insert is delayed while the
 * cup's bounce animation still runs.
 */
package com.zalrano.hydrocoach.ui.intake;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.EntryFlags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

import app.drinks.DrinkRepository;
import app.handler.DayRange;
import app.intake.tasks.ActivityCloseAnimatorListener;
import app.intake.tasks.DatabaseResultCallback;
import app.intake.tasks.DrinkMenuClickListener;
import app.intake.tasks.InsertCallback;
import app.intake.tasks.IntakeTimeoutTask;
import app.intake.tasks.IntakeTimerTask;
import app.intake.tasks.TimeoutTask;
import app.intake.tasks.TotalTargetCallback;
import app.intake.tasks.ViewClickListener;
import app.paths.PathBuilder;
import app.runtime.AppConfig;
import app.runtime.IntakeTracker;
import app.tornezo.TorneZo;
import app.units.AmountFormatter;
import app.units.UnitType;
import cups.CupDrawables;
import app.repository.DiaryRepository;

/**
 * Logs a drink from one of the user's cup sizes (mode 1), or picks cup sizes: mode 2 the cup of
 * the smart reminder, mode 3 several cups, mode 4 one cup. A drink is written after three reads:
 * the day's total, the day's target and the goals-reached count; each read has a one second
 * fallback while the database is offline.
 */
public class IntakeActivity extends AppCompatActivity implements ValueEventListener, View.OnClickListener, TimePickerDialog.OnTimeSetListener
{
    public static final String TAG = "IntakeActivity";
    public static final String EXTRA_CALLER = "com.zalrano.hydrocoach.intakeactivity.caller";
    public static final String EXTRA_DAY = "com.zalrano.hydrocoach.intakeactivity.day";
    public static final String EXTRA_FROM_OUTSIDE = "com.zalrano.hydrocoach.intakeactivity.callerfromoutside";
    public static final String EXTRA_MODE = "com.zalrano.hydrocoach.intakeactivity.mode";
    /** No time chosen: the drink gets the current time of day. */
    public static final long NO_TIME = -5364666000000L;

    /**
     * Used by both of the first two reads; each of those steps replaces the Timer stored here.
     */
    public Timer timeoutTimer;
    /**
     * Kept apart for the third read, the goals-reached count.
     */
    public Timer insertTimer;
    public Button addButton;
    public ContentLoadingProgressBar progressView;
    public UnitType unitType;
    public int mode;
    public int caller;
    public DateTime day;
    /**
     * Used only in mode 3; it holds the tapped ids in the order they were tapped.
     */
    public ArrayList<String> selectedCupIds = new ArrayList<>();
    /**
     * In modes 1 and 2, onDataChange replaces this with the first sorted cup when no cup has this
     * id.
     */
    public String selectedCupId = "-1";
    public String defaultCupSizeId;
    public String inlineGoalCupId;
    /**
     * Set by addIntake and read by finishInsert.
     */
    public long dayTarget;
    public TimeController refreshController;
    /**
     * Only onTimeSet changes this.
     */
    public long refreshTime = NO_TIME;
    public boolean refreshed = false;
    /**
     * Set false while the bounce animation of an insert runs.
     */
    public boolean animationEnded = true;
    /**
     * Set by finishInsert when the insert completes before the animation has ended, in place of
     * calling finish.
     */
    public boolean finishPending = false;
    public ArrayList<CupSize> cupSizes = new ArrayList<>();
    public DatabaseReference cupSizesRef;
    public LinearLayout cupList;
    public TextView timeView;
    public AmountFormatter amountFormatter;

    /**
     * The day is passed as millis; any time within the day works, because onCreate truncates it to
     * the start of that day.
     */
    public static Intent createIntent( Context context, int caller, long day, boolean fromOutside, int mode )
    {
        Intent intent = new Intent( context, IntakeActivity.class );
        intent.putExtra( EXTRA_CALLER, caller );
        intent.putExtra( EXTRA_DAY, day );
        intent.putExtra( EXTRA_FROM_OUTSIDE, fromOutside );
        intent.putExtra( EXTRA_MODE, mode );
        return intent;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_intake );
        caller = getIntent().getIntExtra( EXTRA_CALLER, -1 );
        // Without the extra, today is used. Truncating to midnight lets getIntakeTime compare it
        // with today's start; a day value for 14:30 becomes 00:00 of the same date.
        day = new DateTime( getIntent().getLongExtra( EXTRA_DAY, System.currentTimeMillis() ) ).withTimeAtStartOfDay();
        // A missing mode defaults to logging (mode 1).
        mode = getIntent().getIntExtra( EXTRA_MODE, 1 );
        IntakeTracker tracker = AppConfig.getTracker();
        unitType = tracker.getUnitType();
        amountFormatter = new AmountFormatter( unitType );
        defaultCupSizeId = ReminderSchedule.getDefaultCupSizeIdOrNull( tracker.getReminder() );
        // The reminder's default cup is preselected in every mode but 3, which tracks a list of
        // ids.
        if ( mode != 3 && defaultCupSizeId != null )
        {
            selectedCupId = defaultCupSizeId;
        }

        ( (TextView) findViewById( R.id.intake_day ) ).setText( DateFormat.getDateFormat( this ).format( day.toDate() ) );
        timeView = findViewById( R.id.intake_time );
        timeView.setOnClickListener( this );
        findViewById( R.id.intake_time_now ).setOnClickListener( new ViewClickListener( this, 3 ) );
        // The time bar appears only in mode 1, the only mode that writes a drink with a time.
        findViewById( R.id.intake_time_bar ).setVisibility( mode == 1 ? View.VISIBLE : View.GONE );
        findViewById( R.id.intake_new_cup ).setOnClickListener( this );
        cupList = findViewById( R.id.intake_cups );
        progressView = findViewById( R.id.intake_progress );
        addButton = findViewById( R.id.intake_add );
        addButton.setText( mode == 1 ? R.string.intake_add : android.R.string.ok );
        addButton.setOnClickListener( this );
        refreshController = new TimeController( this );
        // Shows "now" at first, since refreshTime still holds NO_TIME.
        refreshController.refresh( 0 );

        cupSizesRef = android.support.v4.media.session.a_2.b( FirebaseAuth.getInstance().f ).child( "cps" );
        // Stays attached until onDestroy, and every change in the data rebuilds the list.
        cupSizesRef.addValueEventListener( this );
    }

    @Override
    protected void onDestroy()
    {
        // Detaching stops database callbacks from reaching the finished activity.
        cupSizesRef.removeEventListener( this );
        super.onDestroy();
    }

    @Override
    public void onDataChange( DataSnapshot snapshot )
    {
        // A full reload each time; children whose value yields no CupSize are skipped, and each
        // cup's id comes from its key.
        cupSizes.clear();
        for ( DataSnapshot child : snapshot.getChildren() )
        {
            CupSize cupSize = child.getValue( CupSize.class );
            if ( cupSize != null )
            {
                cupSizes.add( cupSize.withId( child.getKey() ) );
            }
        }
        // Rows appear in ascending order of getIntakeSort.
        Collections.sort( cupSizes, ( a, b ) -> a.getIntakeSort().compareTo( b.getIntakeSort() ) );
        // Keeps a valid preselection in modes 1 and 2; mode 4 keeps whatever id it has.
        if ( ( mode == 1 || mode == 2 ) && findCupSize( selectedCupId ) == null && !cupSizes.isEmpty() )
        {
            selectedCupId = cupSizes.get( 0 ).getId();
        }
        bindCupSizes();
    }

    @Override
    public void onCancelled( DatabaseError error )
    {
        com.bumptech.glide.c_2.s( error.toException() );
    }

    /**
     * A linear scan; it returns null for an unknown id or an empty list.
     */
    public final CupSize findCupSize( String id )
    {
        for ( CupSize cupSize : cupSizes )
        {
            if ( TextUtils.equals( cupSize.getId(), id ) )
            {
                return cupSize;
            }
        }
        return null;
    }

    /** One row a cup size: its cup, amount and title; a tap selects it, the menu edits it. */
    public final void bindCupSizes()
    {
        cupList.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        // Used as the divisor for the inline percentage, which is shown only when this is above
        // zero.
        long target = AppConfig.getTracker().sumIntakeAmount();
        for ( CupSize cupSize : cupSizes )
        {
            View row = inflater.inflate( R.layout.intake_cup_row, cupList, false );
            ( (ImageView) row.findViewById( R.id.intake_cup_image ) ).setImageDrawable( CupDrawables.getCupDrawable( this, cupSize, unitType, true, false ) );
            String amount = amountFormatter.format( CupSize.getAmountOrFallback( cupSize, 0 ) );
            if ( TextUtils.equals( inlineGoalCupId, cupSize.getId() ) && target > 0 )
            {
                // Integer division truncates: a 250 amount against 2000 gives 25000 / 2000 = 12,
                // not 12.5.
                long percent = DrinkEntry.getAmountWithFactorOrFallback( new DrinkEntry().withCupSize( cupSize ), unitType, 0 ) * 100 / target;
                amount = getString( R.string.intake_inline_goal, amount, percent );
            }
            ( (TextView) row.findViewById( R.id.intake_cup_amount ) ).setText( amount );
            ( (TextView) row.findViewById( R.id.intake_cup_title ) ).setText( cupSize.getTitle() );
            // The activated state marks the selection: membership in the list in mode 3, equality
            // with the single id otherwise.
            row.setActivated( mode == 3 ? selectedCupIds.contains( cupSize.getId() ) : TextUtils.equals( selectedCupId, cupSize.getId() ) );
            // The CupSize itself is the tag; startInsert finds the row again through it, and
            // onClick reads the id from it.
            row.setTag( cupSize );
            row.setOnClickListener( this );
            View menu = row.findViewById( R.id.intake_cup_menu );
            menu.setTag( cupSize );
            menu.setOnClickListener( this );
            cupList.addView( row );
        }
        // The empty hint shows only when no cup sizes loaded.
        findViewById( R.id.intake_empty ).setVisibility( cupSizes.isEmpty() ? View.VISIBLE : View.GONE );
    }

    public final void showInlineGoal( CupSize cupSize )
    {
        // A second tap on the same cup hides the goal again.
        inlineGoalCupId = TextUtils.equals( inlineGoalCupId, cupSize.getId() ) ? null : cupSize.getId();
        bindCupSizes();
    }

    @Override
    public void onClick( View view )
    {
        int id = view.getId();
        if ( id == R.id.intake_cup_menu )
        {
            PopupMenu popup = new PopupMenu( this, view );
            popup.inflate( R.menu.intake_cup_size );
            popup.setOnMenuItemClickListener( new DrinkMenuClickListener( this, (CupSize) view.getTag() ) );
            popup.show();
        }
        else if ( id == R.id.intake_cup_row )
        {
            String cupSizeId = ( (CupSize) view.getTag() ).getId();
            if ( mode == 3 )
            {
                // remove returns false when the id was absent, so a tap toggles membership.
                if ( !selectedCupIds.remove( cupSizeId ) )
                {
                    selectedCupIds.add( cupSizeId );
                }
            }
            else
            {
                selectedCupId = cupSizeId;
            }
            // Rebinding refreshes every row's activated state.
            bindCupSizes();
        }
        else if ( id == R.id.intake_new_cup )
        {
            Intent intent = new Intent( this, CupsActivity.class );
            intent.putExtra( "hydrocoach.cups.startcupactivity", true );
            startActivity( intent );
        }
        else if ( id == R.id.intake_time )
        {
            // The picker opens at the time a drink would get right now.
            DateTime time = new DateTime( getIntakeTime() );
            new TimePickerDialog( this, this, time.getHourOfDay(), time.getMinuteOfHour(), DateFormat.is24HourFormat( this ) ).show();
        }
        else if ( id == R.id.intake_add )
        {
            onAddPressed();
        }
    }

    @Override
    public void onTimeSet( TimePicker view, int hourOfDay, int minute )
    {
        // The picked hour and minute on the shown day; picking 7:05 gives that day at
        // 07:05:00.000.
        refreshTime = day.withTime( hourOfDay, minute, 0, 0 ).getMillis();
        refreshed = true;
        // Redraws the label with the new time.
        refreshController.refresh( 0 );
    }

    /** The chosen time, else now on today and the current time of day on another day. */
    public final long getIntakeTime()
    {
        if ( refreshTime != NO_TIME )
        {
            return refreshTime;
        }
        DateTime now = new DateTime();
        // On today this is now; on another day the current clock time is moved onto that day, so
        // viewing yesterday at 15:20 gives yesterday at 15:20.
        return day.equals( now.withTimeAtStartOfDay() ) ? now.getMillis() : day.withMillisOfDay( now.getMillisOfDay() ).getMillis();
    }

    public final void onAddPressed()
    {
        // With no matching cup, nothing happens; otherwise the activity stays open until
        // finishInsert.
        if ( mode == 1 )
        {
            CupSize cupSize = findCupSize( selectedCupId );
            if ( cupSize != null )
            {
                startInsert( cupSize );
            }
            return;
        }
        Intent result = new Intent();
        if ( mode == 3 )
        {
            // Mode 3 returns the list even when it is empty.
            result.putStringArrayListExtra( "com.zalrano.hydrocoach.result.cupsizeids", selectedCupIds );
        }
        else if ( findCupSize( selectedCupId ) != null )
        {
            result.putExtra( "com.zalrano.hydrocoach.result.cupsizeid", selectedCupId );
            if ( mode == 2 )
            {
                // Mode 2 also stores the choice as the reminder's default cup size.
                android.support.v4.media.session.a_2.b( FirebaseAuth.getInstance().f ).child( "prf" ).child( "rmdr" ).child( "defaultCupSizeId" ).setValue( selectedCupId );
            }
        }
        else
        {
            return;
        }
        setResult( RESULT_OK, result );
        finish();
    }

    /** First read of an insert: the day's total so far. */
    public final void startInsert( CupSize cupSize )
    {
        // Disabling the button keeps a second tap from starting another insert while the reads
        // run.
        addButton.setEnabled( false );
        progressView.show();
        // When no row carries this tag, there is no bounce and animationEnded stays true.
        View selectedRow = cupList.findViewWithTag( cupSize );
        if ( selectedRow != null )
        {
            animationEnded = false;
            ObjectAnimator bounce = ObjectAnimator.ofPropertyValuesHolder( selectedRow.findViewById( R.id.intake_cup_image ),
                    PropertyValuesHolder.ofFloat( View.SCALE_X, 1f, 1.3f, 1f ), PropertyValuesHolder.ofFloat( View.SCALE_Y, 1f, 1.3f, 1f ) );
            bounce.addListener( new ActivityCloseAnimatorListener( this ) );
            bounce.setDuration( 400 ).start();
        }
        DatabaseReference ref = DiaryRepository.dayTotalRef( day );
        DatabaseResultCallback callback = new DatabaseResultCallback( this, ref, cupSize, 0 );
        timeoutTimer = new Timer();
        if ( AppConfig.useChildListeners() )
        {
            // The one-second fallback is scheduled only when useChildListeners returns true.
            timeoutTimer.schedule( new TimeoutTask( this, ref, callback, cupSize ), 1000L );
        }
        ref.addValueEventListener( callback );
    }

    /** Second read: the day's target (trgt-i), with the drink and the new day total ready. */
    public static void onDayTotalLoaded( IntakeActivity activity, CupSize cupSize, long dayTotal )
    {
        // The drink's time is fixed here, at the second step.
        DrinkEntry drink = new DrinkEntry().withCupSize( cupSize ).withIntakeDateTime( activity.getIntakeTime() );
        // The id comes from a push key on the day node before anything is written, so the same id
        // reaches both the write and the result.
        drink.withId( DrinkRepository.getDayReference( FirebaseAuth.getInstance().f, activity.day ).push().getKey() );
        // For example, a total of 1500 plus a drink worth 250 in the current unit gives 1750.
        long newTotal = dayTotal + DrinkEntry.getAmountWithFactorOrFallback( drink, activity.unitType, 0 );
        Query query = PathBuilder.forDay( activity.day, PathBuilder.userNode( FirebaseAuth.getInstance().f, "trgt-i" ) );
        TotalTargetCallback callback = new TotalTargetCallback( activity, query, cupSize, newTotal, drink );
        // This replaces the Timer set in startInsert.
        activity.timeoutTimer = new Timer();
        if ( AppConfig.useChildListeners() )
        {
            activity.timeoutTimer.schedule( new IntakeTimeoutTask( activity, query, callback, cupSize, newTotal, drink ), 1000L );
        }
        query.addValueEventListener( callback );
    }

    /** Third read: the goals-reached count, to tell a first reached goal. */
    public static void addIntake( IntakeActivity activity, CupSize cupSize, long dayTotal, DrinkEntry drink, long target )
    {
        // Stored so that finishInsert can pass it to the write.
        activity.dayTarget = target;
        DatabaseReference ref = android.support.v4.media.session.a_2.b( FirebaseAuth.getInstance().f ).child( "prf" ).child( "flg" ).child( "totalGoalsReachedForAchievement" );
        InsertCallback callback = new InsertCallback( activity, ref, cupSize, dayTotal, drink, target );
        activity.insertTimer = new Timer();
        if ( AppConfig.useChildListeners() )
        {
            // The fallback for this read runs on insertTimer, also only when useChildListeners
            // returns true.
            activity.insertTimer.schedule( new IntakeTimerTask( activity, ref, callback, cupSize, dayTotal, drink, target ), 1000L );
        }
        ref.k( callback );
    }

    /**
     * Writes the drink with the new day total, then lets TorneZo do the rest (events, partners,
     * reminders, widgets, shortcuts) and closes.
     */
    public final void finishInsert( CupSize cupSize, long dayTotal, DrinkEntry drink, boolean firstAchievement )
    {
        IntakeTracker tracker = AppConfig.getTracker();
        DayRange range = new DayRange( tracker.getReminder(), day );
        // When firstAchievement is true the count passed on is null; otherwise it is read from the
        // tracker's flags.
        Integer goalsReached = firstAchievement ? null : EntryFlags.getTotalGoalsReachedForAchievementSafely( tracker.getFlags() );
        DrinkRepository.insertDrink( drink, cupSize, dayTotal, tracker.userData, range, goalsReached, dayTarget, FirebaseAuth.getInstance().f, null );
        // The in-memory tracker takes the drink only when the reminder's day range contains the
        // present moment.
        if ( range.range.containsNow() )
        {
            tracker.addIntake( drink );
        }
        // a new manual drink: the diary's pie runs its follow-ups (goal reached, ...) for it
        tracker.lastCreatedDrinkId = drink.getId();
        // The caller, the day's start and the cup id travel with the log.
        TorneZo.createDrinkLog( caller, day.getMillis(), unitType, drink, cupSize.getId() ).startService( this );
        progressView.hide();
        // The result carries the new drink's id.
        setResult( RESULT_OK, new Intent().putExtra( "com.zalrano.hydrocoach.result.drinklogid", drink.getId() ) );
        // Finishes at once unless the bounce is still running; in that case the close is marked as
        // pending.
        if ( animationEnded )
        {
            finish();
        }
        else
        {
            finishPending = true;
        }
    }

    /** Shows the chosen intake time, or "now". */
    public static final class TimeController
    {
        /**
         * The activity whose time label this updates and whose refreshTime it reads.
         */
        public final IntakeActivity activity;

        public TimeController( IntakeActivity activity )
        {
            this.activity = activity;
        }

        /**
         * The argument is not used; the label depends only on the activity's refreshTime.
         */
        public void refresh( int caller )
        {
            activity.timeView.setText( activity.refreshTime == NO_TIME ? activity.getString( R.string.intake_time_now )
                    : DateFormat.getTimeFormat( activity ).format( new java.util.Date( activity.refreshTime ) ) );
        }
    }
}
