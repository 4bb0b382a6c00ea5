/*
 * Handles the yes and no buttons in the like-app dialog's custom layout, with the branch chosen by
 * a kind fixed at construction. Yes (kind 0) records the answer in preferences, logs it and opens
 * the rating dialog. Any other kind records a no, logs it and opens the feedback dialog. Either
 * way the like-app dialog then dismisses itself, so the user moves on to exactly one follow-up
 * dialog.
 */
package dialogs;

import android.os.Bundle;
import android.view.View;

import app.prefs.AppPreferences;
import app.events.AnalyticsBundle;
import app.events.EventHelper;

public final class LikeAppButtonListener implements View.OnClickListener
{
    public final int kind;
    public final LikeAppDialog owner;

    public LikeAppButtonListener(final LikeAppDialog owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            default: {
                final LikeAppDialog likeAppDialog = this.owner;
                final AppPreferences instance = AppPreferences.getInstance(likeAppDialog.requireContext());
                instance.likeAppNoPressed = true;
                instance.sharedPreferences.edit().putBoolean("likeAppDialogNoPressed", true).apply();
                final EventHelper eventHelper = EventHelper.getInstanceWithAnalytics(likeAppDialog.getContext());
                final AnalyticsBundle analyticsBundle = AppPreferences.getInstance(likeAppDialog.requireContext()).getAnalyticsBundle();
                final Bundle bundle = new Bundle();
                EventHelper.putDefaultParams(analyticsBundle, bundle);
                eventHelper.logGoalLaunchEvent("like_app_dialog_option_no", bundle);
                // The next dialog is started under its tag before this dialog is dismissed.
                new FeedbackDialog().show(likeAppDialog.requireActivity().getSupportFragmentManager(), "feedback_dialog");
                // These are layout buttons, not AlertDialog buttons, so nothing closes the dialog
                // automatically; the fragment is dismissed here explicitly.
                likeAppDialog.dismiss();
                break;
            }
            case 0: {
                final LikeAppDialog likeAppDialog2 = this.owner;
                final AppPreferences instance2 = AppPreferences.getInstance(likeAppDialog2.requireContext());
                instance2.likeAppYesPressed = true;
                // Stored under "likeAppDialogYesPressed", and the same answer is set on the shared
                // preferences instance's field.
                instance2.sharedPreferences.edit().putBoolean("likeAppDialogYesPressed", true).apply();
                final EventHelper eventHelper2 = EventHelper.getInstanceWithAnalytics(likeAppDialog2.getContext());
                final AnalyticsBundle analyticsBundle2 = AppPreferences.getInstance(likeAppDialog2.requireContext()).getAnalyticsBundle();
                final Bundle bundle2 = new Bundle();
                EventHelper.putDefaultParams(analyticsBundle2, bundle2);
                eventHelper2.logGoalLaunchEvent("like_app_dialog_option_yes", bundle2);
                // Shown through the activity's fragment manager rather than this dialog's child
                // manager, so the rating dialog outlives the dismissal on the next line.
                new RatingDialog().show(likeAppDialog2.requireActivity().getSupportFragmentManager(), "rating_dialog");
                likeAppDialog2.dismiss();
                break;
            }
        }
    }
}
