package com.zalrano.hydrocoach.ui.firstuse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalrano.hydrocoach.R;

import java.util.ArrayList;

import app.elteren.ElteRenFinishFragment;
import app.elteren.ElteRenGenderFragment;
import app.elteren.PageHost;
import app.elteren.ElteRenLifestyleFragment;
import app.elteren.ElteRenPage;
import app.elteren.GoalInputFragment;
import app.elteren.UserProfile;
import app.model.ActivityLevel;
import app.model.Gender;
import app.units.GoalUnitConverter;
import app.units.UnitType;

/**
 * The goal calculator: gender (when asked for), age, weight, lifestyle and a finish page that
 * works out the goal and saves it. The pages keep what the user picks in this activity's fields.
 * Extras: goal_calc_unit (unit value), goal_calc_use_gender, and goal_calc_day when an existing
 * day's goal is edited (the activity then ends with RESULT_OK); without a day a new goal is set
 * and the finish page goes on to the main screen.
 */
public class ElteRenActivity extends AppCompatActivity implements PageHost, View.OnClickListener
{
    public Gender gender = Gender.NOT_SET;
    /**
     * Null until a level is picked.
     */
    public ActivityLevel activityLevel = null;
    public UnitType unitType;
    /**
     * The unit the weight page shows the weight in (kg for METRIC, lb for US).
     */
    public UnitType weightUnit;
    /**
     * -1 until an age is entered.
     */
    public int age = -1;
    /**
     * Body weight in grams, -1 until a weight is entered.
     */
    public int weight = -1;
    public boolean editingExistingGoal = false;
    public long existingGoalDate = -5364666000000L;
    public final ArrayList<Fragment> pages = new ArrayList<>();
    public int currentPage = 0;
    public Button nextButton;
    public Button backButton;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_elteren_goal );
        Intent intent = getIntent();
        unitType = UnitType.fromValue( intent.getIntExtra( "goal_calc_unit", -1 ) );
        if ( unitType == null ) {
            unitType = GoalUnitConverter.getPreferredUnit();
        }
        weightUnit = unitType;
        editingExistingGoal = intent.hasExtra( "goal_calc_day" );
        existingGoalDate = intent.getLongExtra( "goal_calc_day", -5364666000000L );

        if ( intent.getBooleanExtra( "goal_calc_use_gender", true ) ) {
            pages.add( new ElteRenGenderFragment() );
        }
        pages.add( new UserProfile() );
        pages.add( new GoalInputFragment() );
        pages.add( new ElteRenLifestyleFragment() );
        pages.add( new ElteRenFinishFragment() );

        nextButton = findViewById( R.id.elteren_next_goal );
        backButton = findViewById( R.id.elteren_back_goal );
        nextButton.setOnClickListener( this );
        backButton.setOnClickListener( this );
        showPage( 0 );
    }

    @Override
    public int getWeight()
    {
        return weight;
    }

    @Override
    public void setWeight( int weight )
    {
        this.weight = weight;
    }

    @Override
    public int getWeightUnit()
    {
        return weightUnit.value;
    }

    @Override
    public void setWeightUnit( int unit )
    {
        weightUnit = UnitType.fromValue( unit );
    }

    @Override
    public int getAge()
    {
        return age;
    }

    @Override
    public void setAge( int age )
    {
        this.age = age;
    }

    /**
     * Next stays clickable (a page without a valid entry answers it with a hint); this only shows
     * whether the page is ready.
     */
    @Override
    public void setNextEnabled( boolean enabled )
    {
        nextButton.setAlpha( enabled ? 1.0f : 0.4f );
    }

    @Override
    public void showNextPage()
    {
        if ( currentPage < pages.size() - 1 ) {
            showPage( currentPage + 1 );
        }
    }

    public void showPage( int index )
    {
        currentPage = index;
        Fragment page = pages.get( index );
        getSupportFragmentManager().beginTransaction().replace( R.id.elteren_page_container_goal, page ).commitNow();
        boolean last = index == pages.size() - 1;
        nextButton.setText( last ? R.string.elteren_finish_goal : R.string.elteren_next_goal );
        setNextEnabled( last );
        backButton.setVisibility( index > 0 ? View.VISIBLE : View.INVISIBLE );
        ( (ElteRenPage) page ).onPageShown();
        // No animation here: the page has settled at once.
        ( (ElteRenPage) page ).onReset();
    }

    @Override
    public void onClick( View view )
    {
        if ( view == nextButton ) {
            ( (ElteRenPage) pages.get( currentPage ) ).onNext();
        }
        else if ( view == backButton ) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed()
    {
        if ( currentPage > 0 ) {
            showPage( currentPage - 1 );
            ( (ElteRenPage) pages.get( currentPage ) ).onPrevious();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Request 10582: the finish page's custom goal (CustomGoalActivity).
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        if ( requestCode == 10582 && resultCode == Activity.RESULT_OK && data != null ) {
            int amount = data.getIntExtra( "customgoalactivity.amount", -1 );
            UnitType unit = UnitType.fromValue( data.getIntExtra( "customgoalactivity.unit", unitType.value ) );
            if ( amount > 0 && unit != null ) {
                ( (ElteRenPage) pages.get( currentPage ) ).onValueSelected( amount, unit );
            }
        }
    }
}
