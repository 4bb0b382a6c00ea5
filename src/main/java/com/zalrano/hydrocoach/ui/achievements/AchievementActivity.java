package com.zalrano.hydrocoach.ui.achievements;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import app.base.HydroActivity;
import app.dates.DateKeys;
import app.intake.tasks.ValueCallbackHandler;
import app.runtime.AppConfig;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.Query;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.EntryFlags;

import java.text.DateFormat;

/**
 * One achievement (extra achievement_id: the number of reached daily goals it stands for), opened
 * from the levels list with a shared-element transition of its image, title and description. It
 * reads the user's first day total (drnk-i, the first key) once; ValueCallbackHandler 9 hands the
 * key to loadAchievement.
 */
public class AchievementActivity extends HydroActivity
{
    public static final String EXTRA_ACHIEVEMENT_ID = "achievement_id";

    public int goals;
    public Query registry;
    public ValueCallbackHandler valueListener;

    public static Intent newIntent( Context context, int achievementNum )
    {
        return new Intent( context, AchievementActivity.class ).putExtra( EXTRA_ACHIEVEMENT_ID, achievementNum );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_achievement );
        goals = getIntent().getIntExtra( EXTRA_ACHIEVEMENT_ID, 0 );
        ( (TextView) findViewById( R.id.achievement_title ) ).setText( getString( R.string.achievement_title, goals ) );
        loadAchievement( null );
        registry = android.support.v4.media.session.a_2.b( FirebaseAuth.getInstance().f ).child( "drnk-i" ).orderByKey().limitToFirst( 1 );
        valueListener = new ValueCallbackHandler( this, 9 );
        registry.addValueEventListener( valueListener );
    }

    @Override
    public void onDestroy()
    {
        if ( registry != null && valueListener != null ) {
            registry.removeEventListener( valueListener );
        }
        super.onDestroy();
    }

    /**
     * Shows whether the achievement is reached (the user's count of reached goals) and, with the
     * key of the first day with drinks, since when the goals are counted.
     */
    public void loadAchievement( String firstDayKey )
    {
        int reached = EntryFlags.getTotalGoalsReachedForAchievementSafely( AppConfig.getTracker().getFlags() );
        String text = getString( reached >= goals ? R.string.achievement_reached : R.string.achievement_open, goals );
        if ( !TextUtils.isEmpty( firstDayKey ) ) {
            String since = DateFormat.getDateInstance().format( DateKeys.fromKey( firstDayKey ).toDate() );
            text = text + "\n" + getString( R.string.achievement_counted_since, since );
        }
        ( (TextView) findViewById( R.id.achievement_desc ) ).setText( text );
    }
}
