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

import app.runtime.AppConfig;
import app.settings.ClickDispatcher;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the days on which the goal was reached again (from the day key in "start_from", else all
 * days) and stores the count as the achievements' progress (prf/flg). RESULT_OK when stored.
 */
public class AchievementCheckerActivity extends AppCompatActivity
{
    public static final int REQUEST_CODE = 1100;

    public String startFrom;
    public Button button;
    public ProgressBar progress;
    public DataSnapshot intakes;
    public DataSnapshot targets;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        startFrom = getIntent().getStringExtra( "start_from" );
        LinearLayout layout = new LinearLayout( this );
        layout.setOrientation( LinearLayout.VERTICAL );
        int padding = (int) ( 16 * getResources().getDisplayMetrics().density );
        layout.setPadding( padding, padding, padding, padding );
        TextView message = new TextView( this );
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
        if ( FirebaseAuth.getInstance().f == null )
        {
            finish();
            return;
        }
        button.setEnabled( false );
        progress.setVisibility( View.VISIBLE );
        DatabaseReference user = a_2.b( FirebaseAuth.getInstance().f );
        user.child( "drnk-i" ).addListenerForSingleValueEvent( new Loader( true ) );
        user.child( "trgt" ).addListenerForSingleValueEvent( new Loader( false ) );
    }

    /** A day counts when its intake reached the goal valid that day (the latest one up to it). */
    public final void count()
    {
        long defaultTarget = Measurement.getDefaultDailyTarget( UserProfile.getUnitTypeSafely( AppConfig.getTracker().getProfile() ) );
        int reached = 0;
        for ( DataSnapshot day : intakes.getChildren() )
        {
            String key = day.getKey();
            Long intake = day.getValue( Long.class );
            if ( intake == null || ( !TextUtils.isEmpty( startFrom ) && key.compareTo( startFrom ) < 0 ) )
            {
                continue;
            }
            Measurement target = null;
            for ( DataSnapshot goal : targets.getChildren() )
            {
                if ( goal.getKey().compareTo( key ) <= 0 )
                {
                    target = goal.getValue( Measurement.class );
                }
            }
            if ( intake >= ( target == null ? defaultTarget : Measurement.getSumAmountSafely( target, UserProfile.getUnitTypeSafely( AppConfig.getTracker().getProfile() ) ) ) )
            {
                reached++;
            }
        }
        Map<String, Object> update = new HashMap<>();
        update.put( "totalGoalsReachedForAchievement", reached );
        update.put( "lastShownGoalsReachedForAchievement", reached );
        a_2.b( FirebaseAuth.getInstance().f ).child( "prf" ).child( "flg" ).updateChildren( update );
        setResult( RESULT_OK );
        finish();
    }

    private final class Loader implements ValueEventListener
    {
        private final boolean intake;

        Loader( boolean intake )
        {
            this.intake = intake;
        }

        @Override
        public void onDataChange( DataSnapshot snapshot )
        {
            if ( intake )
            {
                intakes = snapshot;
            }
            else
            {
                targets = snapshot;
            }
            if ( intakes != null && targets != null )
            {
                count();
            }
        }

        @Override
        public void onCancelled( DatabaseError error )
        {
            setResult( RESULT_CANCELED );
            finish();
        }
    }
}
