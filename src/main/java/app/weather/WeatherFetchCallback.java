package app.weather;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;

import weather.WeatherSyncListener;

/**
 * The end of a background weather fetch (WeatherForecastOfTodayService): the WeatherSync's
 * listener under the name the service's side gives it, with the service's start id as the
 * request.
 */
public interface WeatherFetchCallback extends WeatherSyncListener
{
    void onWeatherFetched( boolean success, boolean changed, WeatherRecord weather, Object startId );

    @Override
    default void onSyncFinished( boolean wasSuccess, boolean changed, WeatherRecord weather, Object other )
    {
        onWeatherFetched( wasSuccess, changed, weather, other );
    }
}
