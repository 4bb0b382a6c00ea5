/*
 * Builds its screen in code: a message, an OK button and a hidden spinner. A tap (onButtonClick)
 * locks the button, shows the spinner and starts an AchievementChecker bound to this activity. The
 * screen then ends in one of two ways. count writes the total and returns RESULT_OK, while
 * onCheckFailed and onCheckCancelled return RESULT_CANCELED. Besides its two maps, count depends
 * only on startFrom, which onCreate reads once.
 */
package com.zalrano.hydrocoach.ui.achievements;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import android.support.v4.media.session.a_2;

import app.achievements.AchievementChecker;
import app.runtime.AppConfig;
import app.settings.ClickDispatcher;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseException;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Counts the days on which the goal was reached again (from the day key in "start_from", else all
 * days) and stores the count as the achievements' progress (prf/flg). RESULT_OK when stored. The
 * data come through an AchievementChecker.
 */
public class AchievementCheckerActivity extends AppCompatActivity
{
    public static final int REQUEST_CODE = 1100;

    /**
     * Null or empty means every day counts; otherwise day keys are compared with it as strings, so
     * it must use the same key format.
     */
    public String startFrom;
    public Button button;
    public ProgressBar progress;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        startFrom = getIntent().getStringExtra( "start_from" );
        LinearLayout layout = new LinearLayout( this );
        layout.setOrientation( LinearLayout.VERTICAL );
        // 16 dp in pixels, truncated: at density 2.0 this is 32 px, at 1.5 it is 24.
        int padding = (int) ( 16 * getResources().getDisplayMetrics().density );
        layout.setPadding( padding, padding, padding, padding );
        TextView message = new TextView( this );
        // An empty or missing start_from selects the recheck text; any other value selects the
        // reset text.
        message.setText( TextUtils.isEmpty( startFrom ) ? R.string.achievements_recheck_message : R.string.achievements_reset_message );
        button = new Button( this );
        button.setText( android.R.string.ok );
        button.setOnClickListener( new ClickDispatcher( this, 14 ) );
        progress = new ProgressBar( this );
        progress.setVisibility( View.GONE );
        layout.addView( message );
        layout.addView( button );
        layout.addView( progress );
        setContentView( layout );
        setTitle( R.string.preferences_section_achievements );
    }

    public final void onButtonClick()
    {
        // With FirebaseAuth's f null the screen closes without setResult, so the caller gets
        // RESULT_CANCELED.
        if ( FirebaseAuth.getInstance().f == null )
        {
            finish();
            return;
        }
        // The button is disabled before the check starts, so a second tap cannot start a second
        // check while the first runs.
        button.setEnabled( false );
        progress.setVisibility( View.VISIBLE );
        new AchievementChecker( this ).start( a_2.b( FirebaseAuth.getInstance().f ) );
    }

    /**
     * A day counts when its intake reached the goal valid that day (the latest one up to it), from
     * the day totals and the goals by day key that the AchievementChecker read.
     */
    public final void count( Map intakes, Map goals )
    {
        long defaultTarget = Measurement.getDefaultDailyTarget( UserProfile.getUnitTypeSafely( AppConfig.getTracker().getProfile() ) );
        // A TreeMap over the goals provides floorEntry, which gives the goal with the greatest key
        // not above the day's key.
        TreeMap<String, Long> goalsByDay = new TreeMap<>( goals );
        int reached = 0;
        for ( Object o : intakes.entrySet() )
        {
            Map.Entry<String, Long> day = (Map.Entry<String, Long>) o;
            String key = day.getKey();
            Long intake = day.getValue();
            // Days with no total are skipped, as are keys that sort before startFrom; a key equal
            // to startFrom is counted.
            if ( intake == null || ( !TextUtils.isEmpty( startFrom ) && key.compareTo( startFrom ) < 0 ) )
            {
                continue;
            }
            // Example: with goals under keys b and d, day c takes the goal at b. Day a has no
            // floor entry and uses defaultTarget, as does a floor entry whose value is null.
            Map.Entry<String, Long> goal = goalsByDay.floorEntry( key );
            // Reaching the goal exactly counts: an intake of 2000 against a goal of 2000 adds one.
            if ( intake >= ( goal == null || goal.getValue() == null ? defaultTarget : goal.getValue() ) )
            {
                reached++;
            }
        }
        Map<String, Object> update = new HashMap<>();
        // Both counters get the same number in one updateChildren call, so they change together;
        // RESULT_OK follows as soon as the update is issued.
        update.put( "totalGoalsReachedForAchievement", reached );
        update.put( "lastShownGoalsReachedForAchievement", reached );
        a_2.b( FirebaseAuth.getInstance().f ).child( "prf" ).child( "flg" ).updateChildren( update );
        setResult( RESULT_OK );
        finish();
    }

    /**
     * A read of the check was cancelled: nothing is stored.
     */
    public final void onCheckFailed( DatabaseException error )
    {
        setResult( RESULT_CANCELED );
        finish();
    }

    public final void onCheckCancelled( DatabaseException error )
    {
        // A cancelled read is handled exactly like a failed one.
        onCheckFailed( error );
    }
}
