/*
 * Fetches today's weather for the place of the tracker's last weather record, stores it under
 * today's key and reports the outcome to a listener. start saves the listener and request, then
 * either fails at once through finish or marks itself running and waits for the asynchronous
 * forecast. The forecast callback builds the record, writes it and calls finish, which clears
 * running and passes the request back.
 */
package app.weather;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;
import com.zalrano.hydrocoach.weatherforecast.openweather.OpenWeatherUtils;

import org.joda.time.DateTime;

import app.dates.DateKeys;
import app.paths.PathBuilder;
import app.runtime.AppConfig;
import app.util.AmountComparator;
import weather.WeatherSyncListener;

/**
 * The automatic weather of pro users: today's weather for the place of the last automatic
 * record, stored as today's record (wtr/&lt;today&gt;). The listener gets the request back.
 */
public final class WeatherSync
{
    public boolean running = false;
    public WeatherSyncListener listener;
    public Object request;

    public void start( Context activity, Object request, WeatherSyncListener listener )
    {
        // These are stored before the early checks so that finish can report those failures to the
        // listener too.
        this.listener = listener;
        this.request = request;
        WeatherRecord last = AppConfig.getTracker().preferences;
        // Without a saved location there is nothing to fetch for, so the listener gets a failure
        // with no weather.
        if ( last == null || !last.hasLocation() ) {
            finish( false, false, null );
            return;
        }
        if ( !AmountComparator.isOnline( activity ) ) {
            finish( false, false, null );
            return;
        }
        running = true;
        OpenWeatherUtils.getForecastAsync( last.getLatitude(), last.getLongitude(), ( success, weather ) -> {
            boolean changed = false;
            if ( success ) {
                DateTime today = new DateTime().withTimeAtStartOfDay();
                // This is true when the last record has no day or is from an earlier day, or when
                // its temperature or humidity differs.
                changed = last.getDay() == null || last.getDay() != today.getMillis()
                        || !java.util.Objects.equals( last.getCelsius(), weather.getCelsius() )
                        || !java.util.Objects.equals( last.getHumidity(), weather.getHumidity() );
                weather.setIsAuto( true );
                weather.setNewAutoWeatherShownToUser( false );
                if ( weather.getPlaceName() == null || weather.getPlaceName().isEmpty() ) {
                    weather.setPlaceName( last.getPlaceName() );
                }
                PathBuilder.userNode( FirebaseAuth.getInstance().f, "wtr" ).child( DateKeys.toKey( today ) ).setValue( weather );
                // The day is set on the record after the write call, so the listener receives the
                // record with today's day.
                weather.setDay( today.getMillis() );
            }
            finish( success, changed, weather );
        } );
    }

    private void finish( boolean success, boolean changed, WeatherRecord weather )
    {
        running = false;
        if ( listener != null ) {
            listener.onSyncFinished( success, changed, weather, request );
        }
    }
}
