/*
 * Fetches the current weather for a coordinate pair from the OpenWeather HTTP endpoint and maps
 * its icon codes to drawables. getForecastAsync starts its own thread for each call. The thread
 * reads the whole response, pulls temperature, humidity, icon and place name from the JSON into a
 * WeatherRecord, and posts the result to the main looper. A status other than 200 or any exception
 * ends as a null record reported with success false. Icons are found by building a resource name
 * from the code and looking it up in the app's drawables.
 */
package com.zalrano.hydrocoach.weatherforecast.openweather;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;

/**
 * The current weather of a place from OpenWeather, and the icons of its weather codes.
 */
public final class OpenWeatherUtils
{
    /**
     * success is true exactly when weatherRecord is not null.
     */
    public interface ForecastCallback
    {
        void onWeatherRequestFinished( boolean success, WeatherRecord weatherRecord );
    }

    /**
     * Asks for the weather at this place in the background; the callback runs on the main thread.
     * The record holds temperature, humidity, icon, place name and location.
     */
    public static void getForecastAsync( double latitude, double longitude, ForecastCallback callback )
    {
        // Bound to the main looper, so the callback runs on the main thread whichever thread calls
        // this.
        Handler main = new Handler( Looper.getMainLooper() );
        // Each call starts a new thread, and nothing cancels it.
        new Thread( () -> {
            WeatherRecord record = null;
            try {
                // Locale.US keeps a dot as the decimal separator in the query whatever the device
                // locale. %f prints six decimals, so 52.52 becomes 52.520000.
                URL url = new URL( String.format( Locale.US,
                        "https://api.openweathermap.org/data/2.5/weather?lat=%f&lon=%f&units=metric", latitude, longitude ) );
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout( 15000 );
                connection.setReadTimeout( 15000 );
                // Any other status leaves the record null, so the callback gets false.
                if ( connection.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try ( InputStream in = connection.getInputStream() ) {
                        byte[] buffer = new byte[4096];
                        // Copies the body in 4096-byte chunks until read returns -1 at the end of
                        // the stream.
                        for ( int n; ( n = in.read( buffer ) ) > 0; ) {
                            body.write( buffer, 0, n );
                        }
                    }
                    // getJSONObject throws when "main" is absent, and the catch below turns that
                    // into a failure.
                    JSONObject json = new JSONObject( body.toString( "UTF-8" ) );
                    JSONObject values = json.getJSONObject( "main" );
                    record = new WeatherRecord();
                    // With units=metric the value is Celsius, rounded to whole degrees: 21.6
                    // becomes 22.
                    record.setCelsius( (int) Math.round( values.getDouble( "temp" ) ) );
                    // optInt gives 0 when humidity is absent, unlike temp, which must be present.
                    record.setHumidity( values.optInt( "humidity" ) );
                    // Only the first entry of the weather array supplies the icon code, and an
                    // absent or empty array throws.
                    record.setIconName( json.getJSONArray( "weather" ).getJSONObject( 0 ).optString( "icon" ) );
                    record.setPlaceName( json.optString( "name" ) );
                    // Stores the requested coordinates, not any that the response carries.
                    record.setLatitude( latitude );
                    record.setLongitude( longitude );
                }
                // Reached only when nothing above has thrown.
                connection.disconnect();
            } catch (Exception e) {
                // A network, parse or JSON error of any kind ends as a null record.
                record = null;
            }
            final WeatherRecord result = record;
            // The result is copied into an effectively final local so the lambda can capture it.
            main.post( () -> callback.onWeatherRequestFinished( result != null, result ) );
        } ).start();
    }

    /**
     * The 24 dp icon of an OpenWeather icon code (drawable ic_weather_&lt;code&gt;_24dp), or null
     * when there is none.
     */
    public static Drawable getWeatherDrawable24dp( Context context, String iconName, Integer tint )
    {
        // With no context or no icon code there is nothing to look up.
        if ( context == null || iconName == null || iconName.isEmpty() ) {
            return null;
        }
        // getIdentifier returns 0 when the package has no drawable of that name.
        int id = context.getResources().getIdentifier( "ic_weather_" + iconName + "_24dp", "drawable", context.getPackageName() );
        if ( id == 0 ) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable( context, id );
        if ( drawable != null && tint != null ) {
            // mutate gives this drawable its own state, so the tint does not reach other drawables
            // loaded from the same resource.
            drawable.mutate().setTint( tint );
        }
        return drawable;
    }
}
