/*
 * Serves OptionsDialog in two roles: it receives the place-picker result, and it is the callback
 * for the forecast request that a successful pick starts. A pick writes the place name and
 * coordinates into the owner's public fields, clears the icon and refreshes the views. It then
 * requests the forecast for those coordinates. When the forecast arrives, it fills in icon,
 * temperature and humidity and refreshes again. All state shared between the two steps lives on
 * the owner.
 */
package app.ui.setup;

import android.widget.Toast;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;
import com.zalrano.hydrocoach.weatherforecast.openweather.OpenWeatherUtils;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class WeatherCallback implements OpenWeatherUtils.ForecastCallback, ActivityResultCallback<ActivityResult> {
    public final OptionsDialog owner;

    public WeatherCallback(OptionsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        int resultCode;
        OptionsDialog dialog = this.owner;
        // The connectivity check runs before the result code is read, so even a successful pick is
        // discarded while offline. Toast duration 0 is LENGTH_SHORT.
        if (!app.util.AmountComparator.isOnline(dialog.getActivity())) {
            Toast.makeText(dialog.getActivity(), "not online", 0).show();
            return;
        }
        resultCode = result.getResultCode();
        // -1 is RESULT_OK and 2 is the autocomplete error code. A cancelled picker (0) does
        // nothing.
        if (resultCode == -1) {
            Place place = Autocomplete.getPlaceFromIntent(result.getData());
            dialog.placeName = place.getName();
            dialog.coordinates = place.getLatLng();
            // The icon is cleared so the previous place's icon is not shown while the new forecast
            // is loading.
            dialog.iconName = null;
            dialog.updateViews();
            LatLng latLng = dialog.coordinates;
            double latitude = latLng.latitude;
            double longitude = latLng.longitude;
            // The forecast callback is the owner's stored weatherCallback field, not necessarily
            // this instance.
            WeatherCallback callback = dialog.weatherCallback;
            OpenWeatherUtils.getForecastAsync(latitude, longitude, callback);
        } else if (resultCode == 2) {
            Status status = Autocomplete.getStatusFromIntent(result.getData());
            String message = status.getStatusMessage();
            Toast.makeText(dialog.getActivity(), message != null ? message : "place not found", 0).show();
        }
    }

    @Override
    public void onWeatherRequestFinished(boolean success, WeatherRecord weatherRecord) {
        OptionsDialog optionsDialog = this.owner;
        // The update is skipped if the activity is gone or finishing, or if the request failed;
        // the previous values then stay.
        if (optionsDialog.getActivity() == null || optionsDialog.getActivity().isFinishing() || !success) {
            return;
        }
        optionsDialog.iconName = weatherRecord.getIconName();
        optionsDialog.temperature = weatherRecord.getCelsius();
        optionsDialog.humidity = weatherRecord.getHumidity();
        optionsDialog.updateViews();
    }
}
