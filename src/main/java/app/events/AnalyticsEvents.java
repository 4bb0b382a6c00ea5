package app.events;

/**
 * Names of the analytics user properties the app sets (FirebaseAnalytics.setUserProperty, obf
 * {@code a(name, value)}).
 */
public final class AnalyticsEvents
{
    public static final String BIRTH_YEAR = "birth_year";
    public static final String UNIT_SYSTEM = "unit_system";
    public static final String EVENT_LIFESTYLE = "lifestyle";
    public static final String EVENT_WEATHER_AUTO = "weather_auto";

    private AnalyticsEvents()
    {
    }
}
