/*
 * Settings screen for deleting data, with three rows: delete everything, delete measurements, and
 * delete drinks in a date range. Each click first logs an analytics event carrying the stored
 * analytics bundle, then opens a confirmation. The first two rows open non-cancelable dialogs
 * whose OK button is a DeleteDataConfirmListener with code 1 or 0 and whose Cancel button is a
 * DialogDismissListener. The range row opens DeleteDrinksRangeDialog instead. A result for request
 * 1031 with RESULT_OK refreshes the host's achievements; any other result goes to the base class.
 */
package app.settings;

import com.zalrano.hydrocoach.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import app.events.AnalyticsBundle;
import app.events.EventHelper;
import app.intake.tasks.DialogDismissListener;
import androidx.appcompat.app.AlertDialog;
import app.handlers.ProfileTaskHandler;
import app.prefs.AppPreferences;

import java.util.List;

public class DataPrefFragment extends PreferenceListFragment
{
    /**
     * This tag equals HelpPrefFragment's key, and HelpPrefFragment is the screen that opens this
     * one from its manage-data row.
     */
    @Override
    public String getFragmentTag() {
        return "PrefFragmentHelp";
    }

    @Override
    public String getKey() {
        return "PrefFragmentData";
    }

    @Override
    public String getTitle() {
        return getString(R.string.pref_category_touch_delete);
    }

    @Override
    public List<Integer> getExtraPreferences() {
        return null;
    }

    /**
     * Incoming intents are ignored here.
     */
    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public int getPreferenceXmlResId() {
        return R.xml.pref_fragment_data;
    }

    @Override
    public boolean onPreferenceClick(Preference preference, String key)
    {
        // Logging is skipped without an activity, because the event helper is built from
        // getActivity() and requireContext() throws when the fragment is not attached.
        if (getActivity() != null)
            logDeleteTouch(key);

        // Rows are matched against string resources, so the keys in pref_fragment_data must use
        // these same strings.
        if (key.equals(getString(R.string.pref_button_key_delete_data_all)))
        {
            // A click with no activity is still reported as handled, but no dialog is shown.
            if (getActivity() == null)
                return true;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.pref_category_touch_delete);
            builder.setMessage(R.string.pref_message_touch_delete_all_data);
            // The dialog cannot be closed by back or by touching outside, so the user must press
            // OK or Cancel.
            builder.setCancelable(false);
            // Code 1 marks the delete-everything request; the measurements dialog below passes 0.
            builder.setPositiveButton(getString(android.R.string.ok), new DeleteDataConfirmListener(this, 1));
            // Cancel codes differ per dialog: 5 here and 4 for measurements.
            builder.setNegativeButton(getString(android.R.string.cancel), new DialogDismissListener(5));
            builder.create().show();

            return true;
        }

        else if (key.equals(getString(R.string.pref_button_key_delete_data_measurements)))
        {
            if (getActivity() == null)
                return true;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.pref_button_delete_measurements);
            builder.setMessage(R.string.pref_message_touch_delete_checkins);
            builder.setCancelable(false);
            builder.setPositiveButton(getString(android.R.string.ok), new DeleteDataConfirmListener(this, 0));
            builder.setNegativeButton(getString(android.R.string.cancel), new DialogDismissListener(4));
            builder.create().show();

            return true;
        }

        else if (key.equals(getString(R.string.pref_button_key_delete_data_intervall)))
        {
            if (getActivity() == null)
                return true;

            // The range result goes to ProfileTaskHandler with code 6.
            DeleteDrinksRangeDialog dialog = new DeleteDrinksRangeDialog();
            dialog.confirmHandler = new ProfileTaskHandler(this, 6);
            // The tag lets the fragment manager find the range dialog while it is shown.
            dialog.show(getActivity().getSupportFragmentManager(), "delete-interval-picker");

            return true;
        }

        // Keys not listed above are left unhandled.
        return false;
    }

    @Override
    public void onPreferenceBound(Preference preference, String key)
    {
    }

    /**
     * Logs one analytics event, with the stored analytics bundle, each time a delete row is
     * clicked.
     */
    private void logDeleteTouch(String key)
    {
        // Checks the same three keys as onPreferenceClick, each with its own event name. For
        // example, the measurements row logs "touch_delete_all_drinks". Any other key logs
        // nothing.
        if (key.equals(getString(R.string.pref_button_key_delete_data_all)))
        {
            EventHelper eventHelper = EventHelper.getInstanceWithAnalytics(getActivity());
            AnalyticsBundle analyticsBundle = AppPreferences.getInstance(requireContext()).getAnalyticsBundle();
            Bundle bundle = new Bundle();
            EventHelper.fillBundle(analyticsBundle, bundle);
            eventHelper.logEvent("touch_delete_all_data", bundle);
        }
        else if (key.equals(getString(R.string.pref_button_key_delete_data_measurements)))
        {
            EventHelper eventHelper = EventHelper.getInstanceWithAnalytics(getActivity());
            AnalyticsBundle analyticsBundle = AppPreferences.getInstance(requireContext()).getAnalyticsBundle();
            Bundle bundle = new Bundle();
            EventHelper.fillBundle(analyticsBundle, bundle);
            eventHelper.logEvent("touch_delete_all_drinks", bundle);
        }
        else if (key.equals(getString(R.string.pref_button_key_delete_data_intervall)))
        {
            EventHelper eventHelper = EventHelper.getInstanceWithAnalytics(getActivity());
            AnalyticsBundle analyticsBundle = AppPreferences.getInstance(requireContext()).getAnalyticsBundle();
            Bundle bundle = new Bundle();
            EventHelper.fillBundle(analyticsBundle, bundle);
            eventHelper.logEvent("touch_delete_drinks_date", bundle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both the request code and an OK result are needed; a canceled 1031 result is passed to
        // the base class.
        if (requestCode == 1031 && resultCode == Activity.RESULT_OK)
        {
            hostActivity.refreshAchievements();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
