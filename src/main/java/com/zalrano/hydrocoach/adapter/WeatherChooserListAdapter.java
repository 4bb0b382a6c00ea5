/*
 * Builds the four rows of a weather chooser. Each row shows a weather title, an icon that changes
 * with the checked state, and the daily amount adjusted for that weather in the user's unit. The
 * constructor stores the base amount and reads the tracker's unit type and its uppercased symbol
 * once, so a unit change after construction is not picked up. getView reuses recycled rows through
 * a ViewHolder kept in the view's tag, then rebinds every field, because a recycled row may have
 * shown a different weather.
 */
package com.zalrano.hydrocoach.adapter;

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
import app.ui.setup.OptionsDialog;
import app.goal.GoalSumQuery;
import app.units.GoalUnitConverter;
import app.units.UnitType;

/**
 * {@link ArrayAdapter} that holds items for the weather chooser dialog
 */
public class WeatherChooserListAdapter extends ArrayAdapter<String> {

	private final int rowResourceId;
	private final Context context;
	/**
	 * Holds targetBaseAmount exactly as passed in; getView scales it by 1000000 before use.
	 */
	private final int baseAmount;
	private final int mUnit;
	private final String unitSymbol;

	public WeatherChooserListAdapter(Context context, int resource, int targetBaseAmount) {
		super(context, resource);

		this.context = context;
		rowResourceId = resource;
		baseAmount = targetBaseAmount;

		// Stored as the raw int value so it can go both to BaseUnitUtils and to
		// UnitType.fromValue.
		mUnit = AppConfig.getTracker().getUnitType().value;
		unitSymbol = BaseUnitUtils.getDefaultLocalizedUnitSymbol(mUnit).toUpperCase();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater =
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		// On a row's first use, the four child views are looked up once and kept in the tag, so
		// later rebinds skip findViewById.
		if(convertView == null) {
			convertView = inflater.inflate(rowResourceId, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			holder.amount = (TextView)convertView.findViewById(R.id.amount);
			holder.unit = (TextView)convertView.findViewById(R.id.unit);
			convertView.setTag(holder);
		} else    {
			holder = (ViewHolder)convertView.getTag();
		}

		// The temperature comes from the position through OptionsDialog. Its mapping must
		// follow the same hot, warm, normal, cold order as the switch below, or the amounts and
		// titles would not match.
		int amount = (int) GoalUnitConverter.toMilliliters(GoalSumQuery.weatherAmount(baseAmount * 1000000L, OptionsDialog.getTemperatureFromListPosition(position), UnitType.fromValue(mUnit)));

		holder.unit.setText(unitSymbol);
		// The scaled base is computed as a long, so 2500 * 1000000 = 2,500,000,000, which is above
		// Integer.MAX_VALUE, does not overflow before weatherAmount. The milliliter result is then
		// cast back to int for display.
		holder.amount.setText(BaseUnitUtils.getLocalizedVolumeString(mUnit, amount, false));

		// set drawable for weather item
		StateListDrawable drawable = new StateListDrawable();

		// check and set texts and icons
		switch (position) {
			// Each case sets the title, its color and both icon states. There is no default, so a
			// position beyond 3 would keep the recycled row's old title and icon; getCount keeps
			// positions within 0 to 3.
			case 0:
				// set text
				holder.title.setText(R.string.daily_target_setup_weather_option_hot);
				// A color state list, so the title color follows the checked state just as the
				// icon does.
				holder.title.setTextColor(context.getResources().getColorStateList(R.color.selector_color_red_checked));
				// The checked state must be added before the empty state set. StateListDrawable
				// uses the first matching entry and an empty set matches any state, so in the
				// reverse order the checked icon would never show.
				drawable.addState(new int[] { android.R.attr.state_checked },
					ResourcesCompat.getDrawable(context.getResources(),
							R.drawable.ic_target_weather_hot, context.getTheme()));
				drawable.addState(new int[] {},
					ResourcesCompat.getDrawable(context.getResources(),
							R.drawable.ic_target_weather_hot_unchecked, context.getTheme()));

				holder.icon.setImageDrawable(drawable);
				break;

			case 1:
				// set text
				holder.title.setText(R.string.daily_target_setup_weather_option_warm);
				holder.title.setTextColor(context.getResources().getColorStateList(R.color.selector_color_orange_checked));
				drawable.addState(new int[] { android.R.attr.state_checked },
					ResourcesCompat.getDrawable(context.getResources(),
							R.drawable.ic_target_weather_warm, context.getTheme()));
				drawable.addState(new int[] {},
					ResourcesCompat.getDrawable(context.getResources(),
							R.drawable.ic_target_weather_warm_unchecked, context.getTheme()));

				holder.icon.setImageDrawable(drawable);
				break;

			case 2:
				// set text
				holder.title.setText(R.string.daily_target_setup_weather_option_normal);
				holder.title.setTextColor(context.getResources().getColorStateList(R.color.selector_color_yellow_checked));
				// Normal weather uses the not-set icons.
				drawable.addState(new int[] { android.R.attr.state_checked },
					ResourcesCompat.getDrawable(context.getResources(),
							R.drawable.ic_target_weather_not_set, context.getTheme()));
				drawable.addState(new int[] {},
					ResourcesCompat.getDrawable(context.getResources(),
							R.drawable.ic_target_weather_not_set_unchecked, context.getTheme()));

				holder.icon.setImageDrawable(drawable);
				break;

			case 3:
				// set text
				holder.title.setText(R.string.daily_target_setup_weather_option_cold);
				holder.title.setTextColor(context.getResources().getColorStateList(R.color.selector_color_blue_checked));
				drawable.addState(new int[] { android.R.attr.state_checked },
					ResourcesCompat.getDrawable(context.getResources(),
							R.drawable.ic_target_weather_cold, context.getTheme()));
				drawable.addState(new int[] {},
					ResourcesCompat.getDrawable(context.getResources(),
							R.drawable.ic_target_weather_cold_unchecked, context.getTheme()));

				holder.icon.setImageDrawable(drawable);
				break;
		}

		return convertView;
	}

	/**
	 * The constructor passes no items, so this fixed count alone decides how many rows appear. It
	 * must match the four cases in getView and the temperature mapping.
	 */
	@Override
	public int getCount() {
		// number of items
		return 4;
	}
}
