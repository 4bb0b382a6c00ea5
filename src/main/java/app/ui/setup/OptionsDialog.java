/*
 * Builds the weather chooser of a day's goal and keeps its state in public fields that the
 * listener classes read and write. newInstance packs the values into a Bundle, and onCreate
 * unpacks them with defaults and registers the place-picker launcher. onCreateDialog inflates the
 * layout, wires the list, switch, place and lock listeners, and picks the negative button.
 * updateViews then shows either the manual list with one row checked, or the automatic section in
 * one of four states: locked, no place, forecast pending, or forecast with its extra amount.
 * readWeather turns a result intent back into a WeatherRecord.
 */
package app.ui.setup;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.adapter.WeatherChooserListAdapter;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;
import com.zalrano.hydrocoach.weatherforecast.openweather.OpenWeatherUtils;

import org.joda.time.ReadableInstant;

import app.goal.GoalSumQuery;
import app.model.TemperatureCategory;
import app.units.AmountFormatter;
import app.units.GoalUnitConverter;
import app.units.UnitType;
import dialogs.OptionCheckListener;

/**
 * The weather of a day's goal (request 23). Manually one of four temperatures is picked from the
 * list (ChooserItemClickListener); automatically the forecast of a picked place is used, which is a
 * pro feature: without it the automatic part shows a lock that leads to the subscription screen.
 * The result goes to the target fragment, or to a SettingsHost activity, as extras
 * extra_key_daily_target_setup_weather_* (read back with readWeather).
 */
public class OptionsDialog extends DialogFragment
{
    /**
     * The day in milliseconds; onCreate falls back to this same constant when the argument is
     * missing.
     */
    public long day = -5364666000000L;
    public UnitType unit = UnitType.METRIC;
    /**
     * The amount the weather extra is computed from; a negative argument is replaced in onCreate.
     */
    public long baseAmount;
    /**
     * When true, updateViews shows no list row as chosen.
     */
    public boolean isStatic;
    public boolean hasProFeatures;
    /**
     * Celsius; 20 unless the arguments give another value.
     */
    public int temperature = 20;
    public int humidity = 0;
    /**
     * A null icon name makes updateViews show the forecast as placeholders.
     */
    public String iconName;
    public String placeName;
    /**
     * Null until a place is known; updateViews then asks for one.
     */
    public LatLng coordinates;
    /**
     * Decides which section updateViews shows: automatic when true, otherwise the manual list.
     */
    public boolean isAuto;
    /**
     * The automatic-weather switch; updateButtons applies it.
     */
    public boolean checked;
    /**
     * Pro users keep OK and Cancel; for the others the negative button turns into the way to pro
     * while the switch is on (OptionCheckListener).
     */
    public boolean buttonsDisabled;
    public AlertDialog alertDialog;
    /**
     * Receives the place picker's result and is created in onCreate together with the launcher it
     * is registered with.
     */
    public WeatherCallback weatherCallback;
    public ActivityResultLauncher<Intent> placePickerLauncher;

    /**
     * These view references stay null until onCreateDialog runs, and updateViews checks for that
     * through listView.
     */
    public ListView listView;
    public View autoSection;
    public TextView placeView;
    public TextView temperatureView;
    public TextView amountView;
    public TextView noLocationView;
    public View proLock;

    public static OptionsDialog newInstance( long day, UnitType unit, long baseAmount, boolean isStatic, boolean hasProFeatures,
                                             int celsius, Integer humidity, String iconName, String placeName, Double latitude,
                                             Double longitude, boolean isAuto )
    {
        OptionsDialog dialog = new OptionsDialog();
        Bundle args = new Bundle();
        args.putLong( "weather_chooser_day", day );
        // A null unit is stored as metric's value.
        args.putInt( "weather_chooser_unit", unit == null ? UnitType.METRIC.value : unit.value );
        args.putLong( "weather_chooser_base_amount", baseAmount );
        args.putBoolean( "weather_chooser_is_static", isStatic );
        args.putBoolean( "weather_has_pro_features", hasProFeatures );
        args.putInt( "weather_chooser_temperature", celsius );
        // Humidity and coordinates are written only when given, so otherwise onCreate's defaults
        // or null apply; coordinates need both latitude and longitude.
        if ( humidity != null ) {
            args.putInt( "weather_humidity", humidity );
        }
        args.putString( "weather_icon_name", iconName );
        args.putString( "weather_place_name", placeName );
        if ( latitude != null && longitude != null ) {
            args.putDouble( "weather_latitude", latitude );
            args.putDouble( "weather_longitude", longitude );
        }
        args.putBoolean( "weather_is_auto", isAuto );
        dialog.setArguments( args );
        return dialog;
    }

    /**
     * The temperature (Celsius) of a row of the weather list, hottest first: 40, 30, 20, 0 (any
     * other row 20), as ChooserItemClickListener reports them.
     */
    public static int getTemperatureFromListPosition( int position )
    {
        return position == 0 ? 40 : position == 1 ? 30 : position == 3 ? 0 : 20;
    }

    /**
     * The weather a result intent carries, for the given day; null without a temperature.
     */
    public static WeatherRecord readWeather( ReadableInstant day, Intent data )
    {
        if ( data == null ) {
            return null;
        }
        // The -1 default is never used, because a missing temperature extra returns null on the
        // next check.
        int celsius = data.getIntExtra( "extra_key_daily_target_setup_weather_temp", -1 );
        if ( !data.hasExtra( "extra_key_daily_target_setup_weather_temp" ) ) {
            return null;
        }
        LatLng coordinates = data.getParcelableExtra( "extra_key_daily_target_setup_weather_coords" );
        WeatherRecord weather = new WeatherRecord( day, celsius );
        // A missing humidity becomes 0, and a missing is-auto flag becomes false.
        weather.setHumidity( data.getIntExtra( "extra_key_daily_target_setup_weather_humidity", 0 ) );
        weather.setIsAuto( data.getBooleanExtra( "extra_key_daily_target_setup_weather_is_auto", false ) );
        weather.setPlaceName( data.getStringExtra( "extra_key_daily_target_setup_weather_place_name" ) );
        weather.setIconName( data.getStringExtra( "extra_key_daily_target_setup_weather_icon_name" ) );
        // Without coordinates, both latitude and longitude stay null.
        weather.setLatitude( coordinates == null ? null : coordinates.latitude );
        weather.setLongitude( coordinates == null ? null : coordinates.longitude );
        // Every record read this way is marked as shown to the user.
        weather.setNewAutoWeatherShownToUser( true );
        return weather;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        Bundle args = requireArguments();
        day = args.getLong( "weather_chooser_day", -5364666000000L );
        // A null result from fromValue falls back to metric.
        UnitType argUnit = UnitType.fromValue( args.getInt( "weather_chooser_unit", UnitType.METRIC.value ) );
        unit = argUnit == null ? UnitType.METRIC : argUnit;
        baseAmount = args.getLong( "weather_chooser_base_amount", -1L );
        if ( baseAmount < 0 ) {
            // no weight-and-age amount yet: the one of the default goal
            baseAmount = GoalSumQuery.weightAndAgeAmount( null, null, false, null, unit );
        }
        isStatic = args.getBoolean( "weather_chooser_is_static", false );
        hasProFeatures = args.getBoolean( "weather_has_pro_features", false );
        temperature = args.getInt( "weather_chooser_temperature", 20 );
        humidity = args.getInt( "weather_humidity", 0 );
        iconName = args.getString( "weather_icon_name" );
        placeName = args.getString( "weather_place_name" );
        // Only latitude is checked, since newInstance writes both or neither.
        coordinates = args.containsKey( "weather_latitude" )
                ? new LatLng( args.getDouble( "weather_latitude" ), args.getDouble( "weather_longitude" ) ) : null;
        isAuto = args.getBoolean( "weather_is_auto", false );
        // The switch starts in the saved automatic state.
        checked = isAuto;
        // Because this starts as the pro flag, the get-pro negative button is offered only when
        // pro features are absent.
        buttonsDisabled = hasProFeatures;
        weatherCallback = new WeatherCallback( this );
        // Registering here, during creation, keeps to the Activity Result API rule that
        // registration happens before the fragment is started.
        placePickerLauncher = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(), weatherCallback );
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        View view = requireActivity().getLayoutInflater().inflate( R.layout.dialog_options_goal, null );
        listView = view.findViewById( R.id.options_list_goal );
        autoSection = view.findViewById( R.id.options_auto_section_goal );
        placeView = view.findViewById( R.id.options_place_goal );
        temperatureView = view.findViewById( R.id.options_temperature_goal );
        amountView = view.findViewById( R.id.options_amount_goal );
        noLocationView = view.findViewById( R.id.options_no_location_goal );
        proLock = view.findViewById( R.id.options_pro_lock_goal );
        CompoundButton autoSwitch = view.findViewById( R.id.options_auto_switch_goal );

        listView.setAdapter( new WeatherChooserListAdapter( requireActivity(), R.layout.item_chooser_goal,
                (int) GoalUnitConverter.toMilliliters( baseAmount ) ) );
        listView.setOnItemClickListener( new ChooserItemClickListener( this, 1 ) );
        autoSwitch.setChecked( checked );
        // OptionCheckListener: any kind above 6 is this dialog's switch.
        autoSwitch.setOnCheckedChangeListener( new OptionCheckListener( this, 7 ) );
        // The place row and the lock share WeatherSetupClickListener and are told apart by kinds 2
        // and 0.
        placeView.setOnClickListener( new WeatherSetupClickListener( this, 2 ) );
        proLock.setOnClickListener( new WeatherSetupClickListener( this, 0 ) );
        // Views are filled before the dialog is built, so it opens on the right section.
        updateViews();

        AlertDialog.Builder builder = new AlertDialog.Builder( requireActivity() );
        builder.setTitle( R.string.daily_target_setup_weather_title_goal );
        builder.setView( view );
        builder.setCancelable( true );
        builder.setPositiveButton( R.string.ok_goal, new WeatherSetupDialogClickListener( this, 0 ) );
        // The negative button is chosen once, here: with the switch on and no pro features it is
        // get-pro (kind 2); otherwise it is cancel (kind 1).
        if ( checked && !buttonsDisabled ) {
            builder.setNegativeButton( R.string.options_get_pro_goal, new WeatherSetupDialogClickListener( this, 2 ) );
        }
        else {
            builder.setNegativeButton( R.string.options_cancel_goal, new WeatherSetupDialogClickListener( this, 1 ) );
        }
        alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * A dialog closed without a button reports a cancel (WeatherSetupDialogClickListener's
     * default kind).
     */
    @Override
    public void onCancel( android.content.DialogInterface dialog )
    {
        super.onCancel( dialog );
        // Kind 3, with which set to 0, sends the cancel through the same listener class as the
        // buttons.
        new WeatherSetupDialogClickListener( this, 3 ).onClick( dialog, 0 );
    }

    /**
     * Applies the switch: automatic or manual weather.
     */
    public void updateButtons()
    {
        // checked is copied into isAuto before the refresh, since updateViews reads only isAuto.
        isAuto = checked;
        updateViews();
    }

    public void updateViews()
    {
        // Before onCreateDialog has found the views, there is nothing to update.
        if ( listView == null ) {
            return;
        }
        if ( !isAuto ) {
            // Row 2 (20 °C) is the fallback when no row's category matches.
            int row = 2;
            TemperatureCategory category = TemperatureCategory.fromCelsius( temperature );
            // Every row is tested and a later match overwrites an earlier one, so the last
            // matching row wins; for example, temperature 20 matches row 2, and row 3 (0 °C) wins
            // only if fromCelsius puts 0 and 20 in one category.
            for ( int i = 0; i < 4; i++ ) {
                if ( TemperatureCategory.fromCelsius( getTemperatureFromListPosition( i ) ) == category ) {
                    row = i;
                }
            }
            // A static weather amount shows no row as chosen.
            listView.setItemChecked( row, !isStatic );
            listView.setVisibility( View.VISIBLE );
            autoSection.setVisibility( View.GONE );
            return;
        }
        listView.setVisibility( View.GONE );
        autoSection.setVisibility( View.VISIBLE );
        // Without pro features, the lock is the only part of the automatic section that is
        // visible.
        if ( !hasProFeatures ) {
            proLock.setVisibility( View.VISIBLE );
            placeView.setVisibility( View.GONE );
            temperatureView.setVisibility( View.GONE );
            amountView.setVisibility( View.GONE );
            noLocationView.setVisibility( View.GONE );
            return;
        }
        proLock.setVisibility( View.GONE );
        placeView.setVisibility( View.VISIBLE );
        // A place needs both a name and coordinates; if either is missing, the pick-place prompt
        // is shown.
        if ( placeName == null || coordinates == null ) {
            placeView.setText( R.string.options_pick_place_goal );
            noLocationView.setVisibility( View.VISIBLE );
            temperatureView.setVisibility( View.GONE );
            amountView.setVisibility( View.GONE );
            return;
        }
        placeView.setText( placeName );
        noLocationView.setVisibility( View.GONE );
        temperatureView.setVisibility( View.VISIBLE );
        amountView.setVisibility( View.VISIBLE );
        if ( iconName == null ) {
            // the forecast of the place has not arrived yet
            temperatureView.setText( "-- °" );
            temperatureView.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null );
            amountView.setText( "+ ---" );
            return;
        }
        // The temperature is formatted in the dialog's unit, with the forecast icon drawn at its
        // start.
        temperatureView.setText( GoalUnitConverter.formatTemperature( temperature, unit ) );
        temperatureView.setCompoundDrawablesWithIntrinsicBounds(
                OpenWeatherUtils.getWeatherDrawable24dp( getActivity(), iconName, null ), null, null, null );
        // The weather extra is clamped at 0, so a negative result is shown as the formatted zero.
        amountView.setText( "+ " + new AmountFormatter( unit ).format(
                Math.max( GoalSumQuery.weatherAmount( baseAmount, temperature, unit ), 0 ) ) );
    }
}
