/*
 * Builds a cancelable dialog that lists weather choices for the daily target. newInstance packs
 * its settings into the fragment arguments, onCreate reads them back into fields, and
 * onCreateDialog builds the list from those fields. When not in static mode, the stored
 * temperature picks the checked row, and temperatureForIndex converts a list position back into a
 * temperature using the inverse mapping.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.zalrano.hydrocoach.adapter.WeatherAdapter;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.Units;

public class WeahterChooserDialog extends DialogFragment {

    /**
     * The field default matches the fallback that onCreate uses when the argument is absent.
     */
    private long day = -5364666000000L;
    private int temperature;
    private int baseAmount;
    /**
     * When true, onCreateDialog leaves every row unchecked.
     */
    private boolean staticMode;

    private ListView listView;
    private WeatherAdapter adapter;

    /**
     * Values go into the arguments Bundle rather than fields so they survive the framework
     * recreating the fragment; the keys must match those read in onCreate.
     */
    public static WeahterChooserDialog newInstance(final long day, final int temperature, final int baseAmount, final boolean staticMode) {

        WeahterChooserDialog weahterChooserDialog = new WeahterChooserDialog();

        Bundle arguments = new Bundle();

        arguments.putLong("weather_chooser_day", day);
        arguments.putInt("weather_chooser_temperature", temperature);
        arguments.putInt("weather_chooser_base_amount", baseAmount);
        arguments.putBoolean("weather_chooser_is_static", staticMode);

        weahterChooserDialog.setArguments(arguments);

        return weahterChooserDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        day = getArguments().getLong("weather_chooser_day", -5364666000000L);
        temperature = getArguments().getInt("weather_chooser_temperature", 20);
        // A missing base amount falls back to the default for the unit stored in the app settings.
        baseAmount = getArguments().getInt("weather_chooser_base_amount", Units.getDefaultBaseAmount(AppSettings.getInstance(getActivity()).getUnit()));
        staticMode = getArguments().getBoolean("weather_chooser_is_static", false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.fragment_weather_chooser, null);

        listView = (ListView) dialogView.findViewById(R.id.list_view);

        // The adapter is given baseAmount when it is built for the list.
        adapter = new WeatherAdapter(getActivity(), baseAmount);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new WeatherItemClickListener(this));

        // Temperatures 40, 30, 20 and 0 check rows 0 to 3; any other value, such as 25, checks row
        // 2, the same row as 20.
        if (!staticMode) {
            int checkedIndex = 2;
            switch (temperature) {
                case 0: checkedIndex = 3;break;
                case 20: checkedIndex = 2;break;
                case 30: checkedIndex = 1;break;
                case 40: checkedIndex = 0;break;
                default: checkedIndex = 2;
            }

            listView.setItemChecked(checkedIndex, true);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.daily_target_setup_weather_title)
                .setView(dialogView)
                .setCancelable(true)
                .setOnDismissListener(new DismissListener(this))
                .setNegativeButton(R.string.dialog_button_cancel, new CancelListener(this)).create();
    }

    // List positions run from the hottest (0) to the coldest (3) weather.
    public static int temperatureForIndex(final int index) {
        // This reverses the checked-row mapping, so index 2 and any other index, such as -1 or 4,
        // give 20.
        int temperature = 20;
        switch (index) {
            case 3: temperature = 0; break;
            case 0: temperature = 40; break;
            case 1: temperature = 30; break;
            default: temperature = 20;
        }

        return temperature;
    }
}
