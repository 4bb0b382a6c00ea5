/*
 * Builds the rating dialog from an inflated layout with two buttons and logs "rating_dialog_shown"
 * each time the dialog is created. The cancel-labeled positive button maps to RatingButtonListener
 * kind 0 and the rate-labeled negative button to kind 1. Canceling the dialog logs the same
 * canceled event through CancelListener kind 2.
 */
package dialogs;

import com.zalrano.hydrocoach.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import app.prefs.AppPreferences;
import app.events.AnalyticsBundle;
import app.events.EventHelper;
import androidx.appcompat.app.AlertDialog;
import app.base.BaseDialogFragment;

public class RatingDialog extends BaseDialogFragment
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final EventHelper eventHelper = EventHelper.getInstanceWithAnalytics(this.getContext());
        final AnalyticsBundle analyticsBundle = AppPreferences.getInstance(this.requireContext()).getAnalyticsBundle();
        final Bundle bundle = new Bundle();
        EventHelper.putDefaultParams(analyticsBundle, bundle);
        eventHelper.logGoalLaunchEvent("rating_dialog_shown", bundle);
        final View inflate = this.requireActivity().getLayoutInflater().inflate(R.layout.dialog_rating, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
        builder.setTitle(null);
        builder.setView(inflate);
        // Cancelable, so a back press or outside touch reaches onCancel below and is counted like
        // the cancel button.
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.dialog_cancel, new RatingButtonListener(this, 0));
        builder.setNegativeButton(R.string.rating_dialog_rate, new RatingButtonListener(this, 1));
        return builder.create();
    }

    /**
     * Canceling logs "rating_dialog_canceled" through CancelListener kind 2 (this fragment
     * replaces a cancel listener set on the dialog).
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        new CancelListener(this, 2).onCancel(dialog);
    }
}
