package app.model;

import android.content.Context;

import com.zalrano.hydrocoach.R;

/**
 * The weather as it counts for the daily target: cold, normal, warm or hot. The chooser offers
 * one temperature for each (0, 20, 30 and 40 °C); a measured temperature falls into the category
 * whose temperature is nearest.
 */
public enum TemperatureCategory
{
    COLD( 0, R.drawable.ic_target_weather_cold, R.string.daily_target_setup_weather_option_cold ),
    NORMAL( 20, R.drawable.ic_target_weather_not_set, R.string.daily_target_setup_weather_option_normal ),
    WARM( 30, R.drawable.ic_target_weather_warm, R.string.daily_target_setup_weather_option_warm ),
    HOT( 40, R.drawable.ic_target_weather_hot, R.string.daily_target_setup_weather_option_hot );

    public final int celsius;
    private final int iconRes;
    private final int labelRes;

    TemperatureCategory( int celsius, int iconRes, int labelRes )
    {
        this.celsius = celsius;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
    }

    public static TemperatureCategory fromCelsius( int celsius )
    {
        if ( celsius < 10 ) {
            return COLD;
        }
        if ( celsius < 25 ) {
            return NORMAL;
        }
        if ( celsius < 35 ) {
            return WARM;
        }
        return HOT;
    }

    public int getIconRes()
    {
        return iconRes;
    }

    public String getLabel( Context context )
    {
        return context.getString( labelRes );
    }
}
