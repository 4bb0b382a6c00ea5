/*
 * Fills the four rows of a lifestyle chooser list, one for each list position from 0 to 3
 * (inactive, normal, active, very active). Each row shows the option's title, an icon that changes
 * with the checked state, and the base amount adjusted by GoalSumQuery for that row's lifestyle,
 * printed in the user's unit with its symbol in upper case. The unit is read once from AppConfig's
 * tracker when the adapter is built, so a later unit change only shows in a new adapter. Row views
 * are inflated once and their holder is kept in the view's tag for reuse.
 */
package app.intake.ui;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import androidx.core.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.runtime.AppConfig;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.utils.BaseUnitUtils;
import app.ui.setup.LifestyleChooserDialog;
import app.goal.GoalSumQuery;
import app.units.GoalUnitConverter;
import app.units.UnitType;

public class ChooserListAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final int rowResourceId;
    /**
     * Kept as an int; getView multiplies it by 1,000,000L before handing it to
     * GoalSumQuery.lifestyleAmount.
     */
    private final int baseAmount;

    /**
     * The tracker's unit type value. It is used both for the symbol and for formatting every row's
     * amount.
     */
    private final int mUnit;
    private final String unitSymbol;

    public ChooserListAdapter(Context context, int rowResourceId, int baseAmount) {
        super(context, rowResourceId);

        this.context = context;
        this.rowResourceId = rowResourceId;
        this.baseAmount = baseAmount;

        mUnit = AppConfig.getTracker().getUnitType().value;
        unitSymbol = BaseUnitUtils.getDefaultLocalizedUnitSymbol(mUnit).toUpperCase();
    }

    /**
     * As the day goal's lifestyle dialog builds it: the base amount in nanoliters, the rows in
     * item_chooser_goal. The unit is the user's, as the constructor above reads it.
     */
    public ChooserListAdapter(Context context, long baseAmount, UnitType unit) {
        // Converts the long amount with GoalUnitConverter.toMilliliters and narrows it to the int
        // the other constructor keeps.
        this(context, R.layout.item_chooser_goal, (int) GoalUnitConverter.toMilliliters(baseAmount));
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LifestyleChooserListAdapter$ViewHolder holder;

        // A recycled row already carries its holder in its tag, so findViewById only runs for
        // newly inflated rows. The row layout must contain the title, icon, amount and unit ids.
        if (convertView == null) {
            // 2. Get rowView from inflater
            convertView = inflater.inflate(rowResourceId, parent, false);

            holder = new LifestyleChooserListAdapter$ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.unit = (TextView) convertView.findViewById(R.id.unit);

            convertView.setTag(holder);
        } else {
            holder = (LifestyleChooserListAdapter$ViewHolder) convertView.getTag();
        }

        holder.unit.setText(unitSymbol);
        // The long literal keeps the product out of int range. For example, 3000 * 1,000,000 =
        // 3,000,000,000 exceeds Integer.MAX_VALUE as an int but fits in a long. The adjusted
        // result goes back through toMilliliters before it is formatted.
        holder.amount.setText(BaseUnitUtils.getLocalizedVolumeString(mUnit, (int) GoalUnitConverter.toMilliliters(GoalSumQuery.lifestyleAmount(baseAmount * 1000000L, LifestyleChooserDialog.getLifestyleFromListPosition(position), UnitType.fromValue(mUnit))), false));

        // A new drawable is built on every call, so a reused row never shares icon state with
        // another position.
        StateListDrawable stateListDrawable = new StateListDrawable();
        switch(position) {
            case 0: //inactive
                holder.title.setText(R.string.daily_target_setup_lifestyle_option_inactive);
                holder.title.setTextColor(context.getResources().getColorStateList(R.color.selector_color_blue_checked));

                // StateListDrawable takes the first state set that matches. The empty set matches
                // every state, so it must be added after the checked one, or the unchecked icon
                // would always show.
                stateListDrawable.addState(new int[] {android.R.attr.state_checked}, ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_target_lifestyle_inactive, context.getTheme()));
                stateListDrawable.addState(new int[] { }, ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_target_lifestyle_inactive_unchecked, context.getTheme()));

                holder.icon.setImageDrawable(stateListDrawable);
                break;
            case 1: //normal
                holder.title.setText(R.string.daily_target_setup_lifestyle_option_normal);
                holder.title.setTextColor(context.getResources().getColorStateList(R.color.selector_color_blue_checked));

                stateListDrawable.addState(new int[] {android.R.attr.state_checked}, ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_target_lifestyle_normal, context.getTheme()));
                stateListDrawable.addState(new int[] { }, ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_target_lifestyle_normal_unchecked, context.getTheme()));

                holder.icon.setImageDrawable(stateListDrawable);
                break;
            case 2: //active
                holder.title.setText(R.string.daily_target_setup_lifestyle_option_active);
                holder.title.setTextColor(context.getResources().getColorStateList(R.color.selector_color_orange_checked));

                stateListDrawable.addState(new int[] {android.R.attr.state_checked}, ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_target_lifestyle_active, context.getTheme()));
                stateListDrawable.addState(new int[] { }, ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_target_lifestyle_active_unchecked, context.getTheme()));

                holder.icon.setImageDrawable(stateListDrawable);
                break;
            case 3: //very active
                holder.title.setText(R.string.daily_target_setup_lifestyle_option_very_active);
                holder.title.setTextColor(context.getResources().getColorStateList(R.color.selector_color_red_checked));

                stateListDrawable.addState(new int[] {android.R.attr.state_checked}, ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_target_lifestyle_very_active, context.getTheme()));
                stateListDrawable.addState(new int[] { }, ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_target_lifestyle_very_active_unchecked, context.getTheme()));

                holder.icon.setImageDrawable(stateListDrawable);
                break;
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // The ArrayAdapter is built without items, so its own count would be 0. The fixed 4
        // matches the four switch cases, which keeps getView from being asked for any other
        // position.
        return 4;
    }
}
