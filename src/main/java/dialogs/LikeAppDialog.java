/*
 * Asks whether the user likes the app, using yes and no buttons from an inflated layout plus a
 * cancel button on the alert dialog. Building the dialog logs "like_app_dialog_shown". The layout
 * buttons hand off to the rating or feedback dialog through LikeAppButtonListener. The title fills
 * the app name into a formatted string resource.
 */
package dialogs;

import com.zalrano.hydrocoach.R;

import app.intake.tasks.DialogClickListener;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import app.prefs.AppPreferences;
import app.events.AnalyticsBundle;
import app.events.EventHelper;
import androidx.appcompat.app.AlertDialog;
import app.base.BaseDialogFragment;

public class LikeAppDialog extends BaseDialogFragment
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final EventHelper eventHelper = EventHelper.getInstanceWithAnalytics(this.getContext());
        final AnalyticsBundle analyticsBundle = AppPreferences.getInstance(this.requireContext()).getAnalyticsBundle();
        final Bundle bundle = new Bundle();
        EventHelper.putDefaultParams(analyticsBundle, bundle);
        eventHelper.logGoalLaunchEvent("like_app_dialog_shown", bundle);
        final View inflate = this.requireActivity().getLayoutInflater().inflate(R.layout.dialog_like_app, null);
        // Kind 0 is the yes path and kind 1 the no path; LikeAppButtonListener treats every kind
        // other than 0 as no.
        inflate.findViewById(R.id.like_app_button_yes).setOnClickListener(new LikeAppButtonListener(this, 0));
        inflate.findViewById(R.id.like_app_button_no).setOnClickListener(new LikeAppButtonListener(this, 1));
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
        final String title = this.getString(R.string.like_app_dialog_title, this.getString(R.string.app_name));
        builder.setTitle(title);
        builder.setView(inflate);
        builder.setCancelable(true);
        // The cancel-labeled button is handled by DialogClickListener kind 3, separately from the
        // cancel path in onCancel below.
        builder.setPositiveButton(R.string.dialog_cancel, new DialogClickListener(this, 3));
        return builder.create();
    }

    /**
     * Canceling logs "like_app_dialog_canceled" through CancelListener kind 1 (this fragment
     * replaces a cancel listener set on the dialog).
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        new CancelListener(this, 1).onCancel(dialog);
    }
}
