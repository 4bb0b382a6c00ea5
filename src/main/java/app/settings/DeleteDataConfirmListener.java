/*
 * Handles the positive button of the two whole-data delete confirmations in DataPrefFragment:
 * action 0 confirms deleting all drinks, and any other action confirms deleting all data. Each
 * path dismisses the dialog, logs a distinct analytics event with launch counts, and starts
 * DeleteDataActivity for a result under request code 1031. The two paths differ only in the event
 * name and in which of the first two boolean flags is true. Both range arguments get the same
 * constant.
 */
package app.settings;

import android.content.DialogInterface;
import android.os.Bundle;

import app.events.AnalyticsBundle;
import app.events.EventHelper;
import com.zalrano.hydrocoach.ui.pref.DeleteDataActivity;
import app.prefs.AppPreferences;

public final class DeleteDataConfirmListener implements DialogInterface.OnClickListener {
    /**
     * 0 selects the all-drinks path; every other value takes the all-data path.
     */
    public final int action;
    public final DataPrefFragment fragment;

    public DeleteDataConfirmListener(DataPrefFragment dataPrefFragment, int action) {
        this.action = action;
        this.fragment = dataPrefFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                DataPrefFragment dataPrefFragment = this.fragment;
                dataPrefFragment.getClass();
                dialogInterface.dismiss();
                EventHelper instanceWithAnalytics = EventHelper.getInstanceWithAnalytics(dataPrefFragment.getActivity());
                AnalyticsBundle analyticsBundle = AppPreferences.getInstance(dataPrefFragment.requireContext()).getAnalyticsBundle();
                instanceWithAnalytics.getClass();
                Bundle bundle = new Bundle();
                EventHelper.putLaunchCounts(analyticsBundle, bundle);
                instanceWithAnalytics.logEvent("touch_confirm_delete_all_drinks", bundle);
                // Flags are false, true, false here against true, false, false in the branch
                // below; the third flag stays false because no date range applies.
                dataPrefFragment.startActivityForResult(DeleteDataActivity.createIntent(dataPrefFragment.getActivity(), false, true, false, -5364666000000L, -5364666000000L), 1031);
                break;
            default:
                DataPrefFragment dataPrefFragment2 = this.fragment;
                dataPrefFragment2.getClass();
                dialogInterface.dismiss();
                EventHelper instanceWithAnalytics2 = EventHelper.getInstanceWithAnalytics(dataPrefFragment2.getActivity());
                AnalyticsBundle analyticsBundle2 = AppPreferences.getInstance(dataPrefFragment2.requireContext()).getAnalyticsBundle();
                instanceWithAnalytics2.getClass();
                Bundle bundle2 = new Bundle();
                EventHelper.putLaunchCounts(analyticsBundle2, bundle2);
                instanceWithAnalytics2.logEvent("touch_confirm_delete_all_data", bundle2);
                dataPrefFragment2.startActivityForResult(DeleteDataActivity.createIntent(dataPrefFragment2.getActivity(), true, false, false, -5364666000000L, -5364666000000L), 1031);
                break;
        }
    }
}
