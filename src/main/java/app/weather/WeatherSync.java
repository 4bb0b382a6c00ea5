package app.weather;

import android.app.Activity;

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
 * record, stored as today's record (wtr/&lt;today&gt;).
 */
public final class WeatherSync
{
    public boolean running = false;
    public WeatherSyncListener listener;

    public void start( Activity activity, Object request, WeatherSyncListener listener )
    {
        this.listener = listener;
        WeatherRecord last = AppConfig.getTracker().preferences;
        if ( last == null || !last.hasLocation() ) {
            finish( false, false, null );
            return;
        }
        if ( !AmountComparator.isOnline( activity ) ) {
            finish( false, true, null );
            return;
        }
        running = true;
        OpenWeatherUtils.getForecastAsync( last.getLatitude(), last.getLongitude(), ( success, weather ) -> {
            if ( success ) {
                DateTime today = new DateTime().withTimeAtStartOfDay();
                weather.setIsAuto( true );
                weather.setNewAutoWeatherShownToUser( false );
                if ( weather.getPlaceName() == null || weather.getPlaceName().isEmpty() ) {
                    weather.setPlaceName( last.getPlaceName() );
                }
                PathBuilder.userNode( FirebaseAuth.getInstance().f, "wtr" ).child( DateKeys.toKey( today ) ).setValue( weather );
                weather.setDay( today.getMillis() );
            }
            finish( success, false, weather );
        } );
    }

    private void finish( boolean success, boolean networkError, WeatherRecord weather )
    {
        running = false;
        if ( listener != null ) {
            listener.onSyncFinished( success, networkError, weather, null );
        }
    }
}
