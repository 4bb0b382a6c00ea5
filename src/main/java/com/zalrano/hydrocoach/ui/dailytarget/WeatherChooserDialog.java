/*
 * Lets the user set the weather part of a daily target, either by picking a temperature row or, in
 * auto mode, by choosing a place and fetching its forecast. onCreate reads the newInstance
 * arguments. onCreateDialog wires the list, the auto switch, the place field and the credit text
 * to listener classes, then calls refreshUi, which shows either the list or the auto panel from
 * the current fields. A place picked in the autocomplete screen comes back through
 * onActivityResult, which stores it and starts an asynchronous forecast request with a callback
 * that holds this fragment. The dialog's buttons depend on pro access and auto mode, and
 * fromIntent rebuilds a WeatherEntry from result extras.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrano.hydrocoach.adapter.WeatherAdapter;
import com.zalrano.hydrocoach.core.session.AppSession;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.data.model.UnitAccessor;
import com.zalrano.hydrocoach.share.data.model.WeatherEntry;
import com.zalrano.hydrocoach.share.utils.AmountSuffixes;
import com.zalrano.hydrocoach.share.utils.DateHelper;
import com.zalrano.hydrocoach.share.utils.VolumeFormatter;
import com.zalrano.hydrocoach.ui.DiaryHostActivity;
import com.zalrano.hydrocoach.ui.pro.ProActivity;
import com.zalrano.hydrocoach.util.AppSessionHelper;
import com.zalrano.hydrocoach.util.NetworkUtils;
import com.zalrano.hydrocoach.util.dailytarget.DailyTargetBuilder;
import com.zalrano.hydrocoach.weatherforecast.darksky.DarkSkyUtils;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;

public class WeatherChooserDialog extends DialogFragment {
    /**
     * Log tag used when Play Services cannot be reached while opening place autocomplete.
     */
    static final String TAG = DateHelper.makeLogTag(WeatherChooserDialog.class);

    private long day = -5364666000000L;
    private int unit = 1;
    private long baseAmount = 0L;
    boolean hasProFeatures = false;

    /**
     * The default of 20 matches onCreate's fallback and is also the temperature that the
     * unknown-value row maps to.
     */
    int temperature = 20;
    int humidity = 0;
    String iconName = null;
    String placeName = null;
    /**
     * Null until a place is known; refreshUi treats a null place name or null coordinates as no
     * location.
     */
    LatLng coords = null;
    boolean isAuto = false;

    private ListView listView;
    private WeatherAdapter adapter;
    private SwitchCompat autoWeatherSwitch;
    private RelativeLayout autoWeatherLayout;
    private TextView temperatureView;
    private TextView weatherAmountView;
    private TextView poweredByView;
    private EditText placeInput;
    private TextView noLocationView;
    private View proLock;
    private ProgressBar progressBar;

    /**
     * Created with the fragment, so the same callback instance is passed to each forecast request.
     */
    private DarkSkyUtils.ForecastCallback forecastCallback = new WeatherForecastCallback(this);

    public WeatherChooserDialog() {
    }

    /**
     * Nullable weather values are written only when present, so onCreate's defaults apply to the
     * missing ones.
     */
    public static WeatherChooserDialog newInstance(long day, int unit, long baseAmount, boolean isStatic,
                                                   boolean hasProFeatures, Integer temperature, Integer humidity,
                                                   String iconName, String placeName,
                                                   Double latitude, Double longitude, Boolean isAuto) {
        WeatherChooserDialog fragment = new WeatherChooserDialog();

        Bundle args = new Bundle();
        args.putLong("weather_chooser_day", day);
        args.putInt("weather_chooser_unit", unit);
        args.putLong("weather_chooser_base_amount", baseAmount);
        args.putBoolean("weather_chooser_is_static", isStatic);
        args.putBoolean("weather_has_pro_features", hasProFeatures);
        if (temperature != null) {
            args.putInt("weather_chooser_temperature", temperature);
        }
        if (humidity != null) {
            args.putInt("weather_humidity", humidity);
        }
        if (iconName != null) {
            args.putString("weather_icon_name", iconName);
        }
        if (placeName != null) {
            args.putString("weather_place_name", placeName);
        }
        if (latitude != null) {
            args.putDouble("weather_latitude", latitude);
        }
        if (longitude != null) {
            args.putDouble("weather_longitude", longitude);
        }
        if (isAuto != null) {
            args.putBoolean("weather_is_auto", isAuto);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, every field keeps its initializer value.
        if (args == null) return;

        day = args.getLong("weather_chooser_day", -5364666000000L);
        unit = args.getInt("weather_chooser_unit", 1);
        // Falls back to the default base amount for the unit just read, so the unit has to be read
        // first.
        baseAmount = args.getLong("weather_chooser_base_amount", AppSessionHelper.getDefaultBaseAmount(unit));
        hasProFeatures = args.getBoolean("weather_has_pro_features", false);

        temperature = args.getInt("weather_chooser_temperature", 20);
        humidity = args.getInt("weather_humidity", 0);
        iconName = args.getString("weather_icon_name", null);
        placeName = args.getString("weather_place_name", null);
        double latitude = args.getDouble("weather_latitude", -1);
        double longitude = args.getDouble("weather_longitude", -1);
        // If either coordinate is missing, it reads as -1 and coords stays null rather than
        // holding half a position.
        coords = (longitude == -1 || latitude == -1) ? null : new LatLng(latitude, longitude);
        isAuto = args.getBoolean("weather_is_auto", false);
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_weather_chooser, null);
        // The auto-weather switch lives in a separate title-bar view, which is passed to the
        // builder as the custom title.
        View titlebar = getActivity().getLayoutInflater().inflate(R.layout.titlebar_weather_dialog, null);
        // init views
        autoWeatherSwitch = (SwitchCompat) titlebar.findViewById(R.id.switchAutoWeather);
        listView = (ListView) view.findViewById(R.id.list_view);
        autoWeatherLayout = (RelativeLayout) view.findViewById(R.id.layoutAutoWeather);
        temperatureView = (TextView) view.findViewById(R.id.txtTemperature);
        weatherAmountView = (TextView) view.findViewById(R.id.txtWeatherAmount);
        poweredByView = (TextView) view.findViewById(R.id.txtPoweredBy);
        placeInput = (EditText) view.findViewById(R.id.txtPlaceAutoComplete);
        noLocationView = (TextView) view.findViewById(R.id.txtNoLocation);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        proLock = view.findViewById(R.id.getProLock);
        // END init views

        adapter = new WeatherAdapter(getActivity(), baseAmount, unit);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new WeatherItemClickListener(this));

        // The switch is set before its listener is attached, so restoring the initial state does
        // not fire the listener.
        autoWeatherSwitch.setChecked(isAuto);
        autoWeatherSwitch.setOnCheckedChangeListener(new AutoWeatherCheckedChangeListener(this));

        placeInput.setOnClickListener(new PlaceInputClickListener(this));

        poweredByView.setOnClickListener(new PoweredByClickListener(this));

        // refreshUi touches every view found above, so it can only run after all of them are
        // assigned.
        refreshUi();

        // build dialog and return it
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setCustomTitle(titlebar)
                .setTitle(R.string.daily_target_setup_weather_title)
                .setView(view)
                .setCancelable(true)
                .setOnDismissListener(new WeatherDismissListener(this));

        // Pro users get OK and Cancel; without pro, auto mode shows only a Details button and
        // manual mode only Cancel.
        if (hasProFeatures) {
            builder.setPositiveButton(R.string.dialog_button_ok, new WeatherPositiveClickListener(this));
            builder.setNegativeButton(R.string.dialog_button_cancel, new WeatherProCancelClickListener(this));
        } else {
            if (isAuto) {
                builder.setNegativeButton(R.string.dialog_button_details, new WeatherDetailsClickListener(this));
            } else {
                builder.setNegativeButton(R.string.dialog_button_cancel, new WeatherCancelClickListener(this));
            }
        }

        return builder.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 47: place autocomplete, 1042: pro activity
        if (requestCode == 47) {
            // When offline, the result is dropped with a toast before the result code is checked,
            // so neither a chosen place nor an error is handled.
            if (!NetworkUtils.isOnline(getActivity())) {
                Toast.makeText(getActivity(), "not online", Toast.LENGTH_SHORT).show();
                return;
            }

            // An autocomplete error (result code 2) is told to the user; a cancel is ignored.
            if (resultCode == 2) {
                Toast.makeText(getActivity(), "place not found", Toast.LENGTH_SHORT).show();
            }
            if (resultCode == Activity.RESULT_OK) {
                // A picked place replaces the name and coordinates and clears the icon, so
                // refreshUi shows placeholders until the forecast callback supplies new values.
                com.google.android.gms.location.places.Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                placeName = place.getName().toString();
                coords = place.getLatLng();
                iconName = null;

                refreshUi();
                // The forecast is requested for the stored day at the new coordinates; the result
                // arrives later through forecastCallback.
                DarkSkyUtils.getForecastAsync(day, coords.latitude, coords.longitude, forecastCallback);
                return;
            }
        } else {
            // A successful result with data from the pro screen tells a DiaryHostActivity host
            // that the pro status changed; other results go to the base implementation.
            if (resultCode == Activity.RESULT_OK && requestCode == 1042 && data != null) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof DiaryHostActivity) {
                    ((DiaryHostActivity) activity).onProStatusChanged();
                }
                return;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Rows run from hottest to coldest: 40, 30, 20 and 0 give rows 0 to 3, and any other
     * temperature picks row 2, the same row as 20.
     */
    private static int temperatureToIndex(int temperature) {
        switch (temperature) {
            case 40:
                return 0;
            case 30:
                return 1;
            case 20:
                return 2;
            case 0:
                return 3;
        }

        return 2;
    }

    /**
     * Inverse of temperatureToIndex; an index outside 0 to 3 gives 20, matching the default
     * temperature.
     */
    public static int indexToTemperature(int index) {
        switch (index) {
            case 0:
                return 40;
            case 1:
                return 30;
            case 2:
                return 20;
            case 3:
                return 0;
        }

        return 20;
    }

    /**
     * Rebuilds a weather entry from result extras. Returns null when there is no intent or no
     * temperature extra. Missing coordinates become a null latitude and longitude.
     */
    public static WeatherEntry fromIntent(org.joda.time.b_2 day, Intent data) {
        if (data == null) return null;

        // The -1 default never reaches an entry, because a missing temperature extra returns null
        // on the next line.
        int temperature = data.getIntExtra("extra_key_daily_target_setup_weather_temp", -1);
        if (!data.hasExtra("extra_key_daily_target_setup_weather_temp")) return null;

        // A missing humidity becomes 0 and a missing auto flag becomes false, matching the
        // defaults onCreate uses.
        int humidity = data.getIntExtra("extra_key_daily_target_setup_weather_humidity", 0);
        boolean isAuto = data.getBooleanExtra("extra_key_daily_target_setup_weather_is_auto", false);
        String placeName = data.getStringExtra("extra_key_daily_target_setup_weather_place_name");
        LatLng coords = data.getParcelableExtra("extra_key_daily_target_setup_weather_coords");
        String iconName = data.getStringExtra("extra_key_daily_target_setup_weather_icon_name");

        WeatherEntry weatherEntry = new WeatherEntry(day, temperature, humidity, iconName, placeName,
                coords == null ? null : coords.latitude, coords == null ? null : coords.longitude,
                isAuto, true);
        return weatherEntry;
    }

    final void refreshUi() {
        // Manual mode checks the row for the current temperature and hides the auto panel; for
        // example 30 checks row 1, and an unlisted 25 checks row 2.
        if (!isAuto) {
            listView.setItemChecked(temperatureToIndex(temperature), true);

            autoWeatherLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            return;
        }

        // Auto mode without pro hides every weather detail and the progress bar and shows only the
        // lock view inside the auto panel.
        if (!hasProFeatures) {
            placeInput.setVisibility(View.GONE);
            temperatureView.setVisibility(View.GONE);
            poweredByView.setVisibility(View.GONE);
            weatherAmountView.setVisibility(View.GONE);
            noLocationView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            proLock.setVisibility(View.VISIBLE);
            autoWeatherLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }

        // Three cases follow: full data shows the forecast, a missing place name or missing
        // coordinates asks for a location, and a place with coordinates but no icon name shows
        // placeholders.
        boolean hasPlaceName = placeName != null;
        boolean hasCoords = coords != null;
        boolean hasIconName = iconName != null;

        if (hasPlaceName && hasCoords && hasIconName) {
            placeInput.setText(placeName);
            temperatureView.setText(AmountSuffixes.formatTemperature(temperature, unit));
            // The icon drawable for iconName is drawn at the start of the temperature text.
            temperatureView.setCompoundDrawablesWithIntrinsicBounds(DarkSkyUtils.getWeatherDrawable64dp(getContext(), iconName), null, null, null);
            // The extra amount is calculated from this dialog's base amount, temperature and unit
            // but formatted for the unit in the current profile.
            final String weatherAmountText = VolumeFormatter.forUnit(UnitAccessor.getUnitSafely(AppSession.getInstance().getProfile())).format(DailyTargetBuilder.calculateWeatherAmount(baseAmount, temperature, unit));
            weatherAmountView.setText(String.format("+ %s", weatherAmountText));
            poweredByView.setText("powered by Dark Sky");

            placeInput.setVisibility(View.VISIBLE);
            temperatureView.setVisibility(View.VISIBLE);
            poweredByView.setVisibility(View.VISIBLE);
            weatherAmountView.setVisibility(View.VISIBLE);
            noLocationView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

        } else if (!hasPlaceName || !hasCoords) {
            placeInput.setText("");
            noLocationView.setText(R.string.weather_chooser_no_location_message);

            placeInput.setVisibility(View.VISIBLE);
            temperatureView.setVisibility(View.GONE);
            poweredByView.setVisibility(View.GONE);
            weatherAmountView.setVisibility(View.GONE);
            noLocationView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        } else {
            placeInput.setText(placeName);
            // Placeholders stand in for the temperature and amount, and any earlier icon is
            // removed.
            temperatureView.setText("-- °");
            temperatureView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            weatherAmountView.setText("+ ---");
            poweredByView.setText("powered by Dark Sky");

            placeInput.setVisibility(View.VISIBLE);
            temperatureView.setVisibility(View.VISIBLE);
            poweredByView.setVisibility(View.VISIBLE);
            weatherAmountView.setVisibility(View.VISIBLE);
            noLocationView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        // Both pro auto cases end here: the lock is hidden and the auto panel replaces the list.
        proLock.setVisibility(View.GONE);
        autoWeatherLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    static void openProActivity(WeatherChooserDialog dialog) {
        // onActivityResult checks request code 1042 to notify the host when the pro screen
        // returns.
        dialog.startActivityForResult(ProActivity.getStartIntent(dialog.getActivity(), 4, 82), 1042);
    }

    static void openPlaceAutocomplete(WeatherChooserDialog dialog) {
        try {
            // Request code 47 brings the chosen place back to onActivityResult.
            dialog.startActivityForResult(new PlaceAutocomplete.IntentBuilder(1).build(dialog.getActivity()), 47);
        } catch (GooglePlayServicesRepairableException e) {
            // A repairable Play Services problem shows the library's own error dialog for that
            // status code.
            GoogleApiAvailability.getInstance().getErrorDialog(dialog.getActivity(), e.getConnectionStatusCode(), 0)
                    .show();
        } catch (GooglePlayServicesNotAvailableException e) {
            // An unavailable service is logged and shown as a toast that includes the library's
            // error text.
            String message = "Google Play Services is not available: "
                    + GoogleApiAvailability.getInstance().getErrorString(e.errorCode);
            DateHelper.logError(TAG, message);
            Toast.makeText(dialog.getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
