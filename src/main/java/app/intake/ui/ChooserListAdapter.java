package app.intake.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrano.hydrocoach.R;

import app.goal.GoalSumQuery;
import app.model.ActivityLevel;
import app.model.TemperatureCategory;
import app.units.AmountFormatter;
import app.units.UnitType;

/**
 * The four rows of the day-goal choosers, each with the amount it adds to the base
 * (weight-and-age) amount: activity levels from inactive to very active, or (weather) the
 * temperatures 40, 30, 20 and 0 degrees Celsius. Rows are checkable, so the list's choice shows.
 */
public final class ChooserListAdapter extends BaseAdapter
{
    public static final ActivityLevel[] LEVELS = {
            ActivityLevel.INACTIVE, ActivityLevel.NORMAL, ActivityLevel.ACTIVE, ActivityLevel.VERY_ACTIVE };
    public static final TemperatureCategory[] TEMPERATURES = {
            TemperatureCategory.HOT, TemperatureCategory.WARM, TemperatureCategory.NORMAL, TemperatureCategory.COLD };
    private static final int[] LEVEL_TITLES = {
            R.string.elteren_lifestyle_inactive_goal, R.string.elteren_lifestyle_normal_goal,
            R.string.elteren_lifestyle_active_goal, R.string.elteren_lifestyle_very_active_goal };

    public final Context context;
    public final long baseAmount;
    public final UnitType unit;
    public final boolean weather;

    public ChooserListAdapter( Context context, long baseAmount, UnitType unit )
    {
        this( context, baseAmount, unit, false );
    }

    public ChooserListAdapter( Context context, long baseAmount, UnitType unit, boolean weather )
    {
        this.context = context;
        this.baseAmount = baseAmount;
        this.unit = unit == null ? UnitType.METRIC : unit;
        this.weather = weather;
    }

    @Override
    public int getCount()
    {
        return 4;
    }

    @Override
    public Object getItem( int position )
    {
        return weather ? TEMPERATURES[position] : LEVELS[position];
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        TextView row = (TextView) ( convertView != null ? convertView
                : LayoutInflater.from( context ).inflate( R.layout.item_chooser_goal, parent, false ) );
        String title;
        long amount;
        if ( weather ) {
            title = TEMPERATURES[position].getLabel( context );
            amount = GoalSumQuery.weatherAmount( baseAmount, TEMPERATURES[position].celsius, unit );
        }
        else {
            title = context.getString( LEVEL_TITLES[position] );
            amount = GoalSumQuery.lifestyleAmount( baseAmount, LEVELS[position], unit );
        }
        row.setText( title + "\n+ " + new AmountFormatter( unit ).format( Math.max( amount, 0 ) ) );
        return row;
    }
}
