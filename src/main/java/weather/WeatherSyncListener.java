package weather;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;

/**
 * Told when an automatic weather sync ended; with success, weather is today's new record.
 */
public interface WeatherSyncListener
{
    void onSyncFinished( boolean wasSuccess, boolean isNetworkException, WeatherRecord weather, Object other );
}
