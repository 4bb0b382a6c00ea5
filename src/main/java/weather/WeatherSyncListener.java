package weather;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;

/**
 * Told when an automatic weather sync ended; with success, weather is today's new record and
 * changed tells whether it differs from the record the app held. other is the request the sync
 * was started with.
 */
public interface WeatherSyncListener
{
    void onSyncFinished( boolean wasSuccess, boolean changed, WeatherRecord weather, Object other );
}
