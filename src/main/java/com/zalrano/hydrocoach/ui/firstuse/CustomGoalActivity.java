package com.zalrano.hydrocoach.ui.firstuse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.zalrano.hydrocoach.R;

import app.intake.tasks.ClickActionHandler;
import app.runtime.TaskRunnable;
import app.units.GoalUnitConverter;
import app.units.UnitType;

/**
 * Entry of a custom daily goal for the goal calculator (request 10582). Extra
 * customgoalactivity.unit picks ml or fl oz; a valid amount goes back as customgoalactivity.amount
 * (as typed) with the unit.
 */
public class CustomGoalActivity extends AppCompatActivity
{
    public UnitType unit;
    public TextInputLayout inputLayout;
    public final GoalSaver goalSaver = new GoalSaver( this );

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_custom_goal_goal );
        unit = UnitType.fromValue( getIntent().getIntExtra( "customgoalactivity.unit", -1 ) );
        if ( unit == null ) {
            unit = GoalUnitConverter.getPreferredUnit();
        }
        inputLayout = findViewById( R.id.custom_goal_input_goal );
        inputLayout.setSuffixText( unit == UnitType.US ? GoalUnitConverter.unitSymbols[0] : GoalUnitConverter.unitSymbols[1] );
        inputLayout.getEditText().setOnEditorActionListener( goalSaver );
        findViewById( R.id.custom_goal_save_goal ).setOnClickListener( goalSaver );
        // ClickActionHandler: any kind above 6 is this screen's back button.
        findViewById( R.id.custom_goal_close_goal ).setOnClickListener( new ClickActionHandler( this, 7 ) );
    }

    /**
     * Checks the typed amount (1 to 999 fl oz, 1 to 9999 ml) and ends the screen with it.
     */
    public static final class GoalSaver implements View.OnClickListener, TextView.OnEditorActionListener
    {
        public final CustomGoalActivity activity;

        public GoalSaver( CustomGoalActivity activity )
        {
            this.activity = activity;
        }

        public void save()
        {
            String text = activity.inputLayout.getEditText().getText().toString().trim();
            int amount;
            try {
                amount = text.isEmpty() ? 0 : Integer.parseInt( text );
            }
            catch ( NumberFormatException e ) {
                amount = 0;
            }
            if ( amount <= 0 || amount > ( activity.unit == UnitType.US ? 999 : 9999 ) ) {
                activity.inputLayout.setError( activity.getString( R.string.custom_goal_invalid_goal ) );
                return;
            }
            activity.inputLayout.setError( null );
            Intent result = new Intent();
            result.putExtra( "customgoalactivity.amount", amount );
            result.putExtra( "customgoalactivity.unit", activity.unit.value );
            activity.setResult( Activity.RESULT_OK, result );
            activity.finish();
        }

        @Override
        public void onClick( View view )
        {
            save();
        }

        /**
         * The keyboard's done key saves on the next loop pass (TaskRunnable kind 9).
         */
        @Override
        public boolean onEditorAction( TextView view, int actionId, KeyEvent event )
        {
            // 6 is IME_ACTION_DONE
            if ( actionId == 6 ) {
                view.post( new TaskRunnable( activity, 9 ) );
                return true;
            }
            return false;
        }
    }
}
