/*
 * onCreate takes the unit from quickgoal.unit, falling back to the preferred unit, and labels the
 * default button with that unit's default target. A tap on calculate opens ElteRenActivity with
 * the unit and leaves this screen in place. A tap on the default button logs the choice, swaps the
 * buttons for a progress view and registers a DataListener on today's entry under the user's trgt
 * node. That listener has kind 17 and wraps a QuickGoalTask holding the goal. The query and
 * listener are kept so onDestroy can hand the same listener back, and onStart opens the main
 * screen once targetSaved is set.
 */
package com.zalrano.hydrocoach.ui.firstuse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.ui.MainActivity;

import org.joda.time.DateTime;

import app.base.HydroActivity;
import app.elteren.QuickGoalTask;
import app.events.EventHelper;
import app.intake.tasks.DataListener;
import app.paths.PathBuilder;
import format.GoalFormatter;
import app.units.GoalUnitConverter;
import app.units.UnitType;

/**
 * The goal step of the first use (extra quickgoal.unit): the user takes the recommended daily goal,
 * or works one out with the goal calculator. Taking it reads today's goal (DataListener, default
 * kind): an existing goal is kept, otherwise the chosen one is stored; once a goal is stored the
 * main screen opens.
 */
public class QuickGoalActivity extends HydroActivity implements View.OnClickListener
{
    public UnitType unitType;
    public boolean loading = false;
    /**
     * In this class, onStop sets stopped and onStart clears it, while targetSaved is only read, in
     * onStart.
     */
    public boolean stopped = false;
    public boolean targetSaved = false;
    public F1.t_2 pendingQuery;
    public DataListener pendingListener;
    public Button defaultGoalButton;
    public Button calculateButton;
    public View progressView;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_quick_goal );
        unitType = UnitType.fromValue( getIntent().getIntExtra( "quickgoal.unit", -1 ) );
        if ( unitType == null ) {
            unitType = GoalUnitConverter.getPreferredUnit();
        }
        defaultGoalButton = findViewById( R.id.quick_goal_default );
        calculateButton = findViewById( R.id.quick_goal_calculate );
        progressView = findViewById( R.id.quick_goal_progress );
        defaultGoalButton.setText( getString( R.string.quick_goal_take,
                GoalFormatter.format( Measurement.getDefaultDailyTarget( unitType ), unitType, false ) ) );
        defaultGoalButton.setOnClickListener( this );
        calculateButton.setOnClickListener( this );
    }

    @Override
    public void onClick( View view )
    {
        // While a goal is being read or stored, both buttons ignore taps.
        if ( loading ) {
            return;
        }
        if ( view == calculateButton ) {
            Intent calculator = new Intent( this, ElteRenActivity.class );
            calculator.putExtra( "goal_calc_unit", unitType.value );
            startActivity( calculator );
            return;
        }
        // This is the same call that builds the button label, so the stored goal equals the amount
        // shown.
        long goal = Measurement.getDefaultDailyTarget( unitType );
        EventHelper.get( this ).logQuickGoalFinished( 2, goal, unitType );
        loading = true;
        defaultGoalButton.setVisibility( View.INVISIBLE );
        calculateButton.setVisibility( View.INVISIBLE );
        progressView.setVisibility( View.VISIBLE );
        FirebaseAuth auth = FirebaseAuth.getInstance();
        pendingListener = new DataListener( 17, new QuickGoalTask( this, goal ), auth );
        // The day comes from the clock at the moment of the tap, in the device's default time
        // zone.
        pendingQuery = PathBuilder.forDay( new DateTime(), PathBuilder.userNode( auth.f, "trgt" ) );
        pendingQuery.k( pendingListener );
    }

    /**
     * Shows the choices again after a failed save.
     */
    public static void restoreViews( QuickGoalActivity activity )
    {
        activity.defaultGoalButton.setVisibility( View.VISIBLE );
        activity.calculateButton.setVisibility( View.VISIBLE );
        activity.progressView.setVisibility( View.GONE );
    }

    @Override
    public void onStart()
    {
        super.onStart();
        stopped = false;
        // The goal was stored while the screen was away: the main screen opens now.
        if ( targetSaved ) {
            // NEW_TASK with CLEAR_TASK leaves MainActivity as the only screen in its task, so back
            // cannot return to the goal step.
            Intent intent = MainActivity.createIntent( this, 13 );
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
            startActivity( intent );
            finish();
        }
    }

    @Override
    public void onStop()
    {
        stopped = true;
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        // pendingQuery stays null when no default-goal tap happened, so there is nothing to hand
        // back.
        if ( pendingQuery != null ) {
            pendingQuery.t( pendingListener );
        }
        super.onDestroy();
    }
}
