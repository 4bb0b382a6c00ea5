/*
 * Reads the goal count from the intent (0 when absent), turns it into an Achievement whose id
 * comes from LevelData, and fills the card from it. The card's scale runs from 0 to 1 on both axes
 * over 400 ms, and a MultiTargetAnimatorListener of kind 11 is attached to that animation. Only
 * the close button ends the screen.
 */
package com.zalrano.hydrocoach.ui.achievements;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrano.hydrocoach.R;

import app.base.HydroActivity;
import app.ui.animation.MultiTargetAnimatorListener;
import levels.LevelData;

/**
 * The popup of a new achievement (extra achievement_goals: the goals reached so far). Its card
 * pops in, then confetti rains (MultiTargetAnimatorListener kind 11); closing it returns OK.
 */
public class AchievementDialogActivity extends HydroActivity
{
    public static final String EXTRA_GOALS = "achievement_goals";

    /**
     * The achievement shown: its goal count and id.
     */
    public static final class Achievement
    {
        public final int goals;
        public final String id;

        public Achievement( int goals )
        {
            this.goals = goals;
            // The id is derived from goals alone in this constructor.
            this.id = LevelData.getAchievementId( goals );
        }

        public int getBackgroundColor( Context context )
        {
            // Every achievement gets the same background colour; goals and id are not consulted.
            return ContextCompat.getColor( context, R.color.achievement_background );
        }
    }

    public Achievement achievement;

    @Override
    public boolean shouldShowActionBar()
    {
        // Overrides the HydroActivity hook so this popup has no action bar.
        return false;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_achievement_dialog );
        achievement = new Achievement( getIntent().getIntExtra( EXTRA_GOALS, 0 ) );

        View card = findViewById( R.id.achievement_card );
        card.setBackgroundColor( achievement.getBackgroundColor( this ) );
        ( (TextView) findViewById( R.id.achievement_text ) )
                .setText( getString( R.string.achievement_popup_text, achievement.goals ) );
        findViewById( R.id.achievement_close ).setOnClickListener( v -> {
            setResult( RESULT_OK );
            finish();
        } );

        ValueAnimator popIn = ValueAnimator.ofFloat( 0f, 1f );
        popIn.setDuration( 400 );
        popIn.addUpdateListener( animation -> {
            // X and Y get the same value, so the card keeps its proportions while it grows from
            // zero size.
            float scale = (float) animation.getAnimatedValue();
            card.setScaleX( scale );
            card.setScaleY( scale );
        } );
        popIn.addListener( new MultiTargetAnimatorListener( this, 11 ) );
        popIn.start();
    }
}
