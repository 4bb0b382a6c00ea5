/*
 * Handles the positive button that confirms deleting drinks in a chosen date range. It dismisses
 * the dialog, logs an analytics event with launch counts, and starts DeleteDataActivity under
 * request code 1031 with only the third flag set. The stored range bounds, captured at
 * construction from the range dialog's dates, are passed to that activity.
 */
package app.settings;

import android.content.DialogInterface;
import android.os.Bundle;

import app.events.AnalyticsBundle;
import app.events.EventHelper;
import com.zalrano.hydrocoach.ui.pref.DeleteDataActivity;
import app.prefs.AppPreferences;

public final class DeleteDrinksConfirmListener implements DialogInterface.OnClickListener {
    public final DataPrefFragment fragment;
    /**
     * Start and end of the range in epoch milliseconds, passed to createIntent unchanged.
     */
    public final long fromMillis;

    public final long toMillis;

    public DeleteDrinksConfirmListener(DataPrefFragment dataPrefFragment, long fromMillis, long toMillis) {
        this.fragment = dataPrefFragment;
        this.fromMillis = fromMillis;
        this.toMillis = toMillis;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        DataPrefFragment dataPrefFragment = this.fragment;
        dataPrefFragment.getClass();
        dialogInterface.dismiss();
        EventHelper instanceWithAnalytics = EventHelper.getInstanceWithAnalytics(dataPrefFragment.getActivity());
        AnalyticsBundle analyticsBundle = AppPreferences.getInstance(dataPrefFragment.requireContext()).getAnalyticsBundle();
        instanceWithAnalytics.getClass();
        Bundle bundle = new Bundle();
        EventHelper.putLaunchCounts(analyticsBundle, bundle);
        instanceWithAnalytics.logEvent("touch_confirm_delete_drinks_date", bundle);
        dataPrefFragment.startActivityForResult(DeleteDataActivity.createIntent(dataPrefFragment.getActivity(), false, false, true, this.fromMillis, this.toMillis), 1031);
    }
}
