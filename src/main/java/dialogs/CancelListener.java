/*
 * Turns a dialog cancel into an analytics event, with the behavior chosen by an integer kind fixed
 * at construction. Kinds 0 to 3 each log one "..._canceled" goal event, built from the stored
 * preferences' analytics bundle, for the feedback, like-app, rating or team promo dialog, and then
 * dismiss the dialog. Any other kind forwards the cancel to the preference fragment's host
 * activity instead; the connection constructor always sets kind 4. The feedback, like-app and
 * rating dialogs each create an instance in their own onCancel and call it directly.
 */
package dialogs;

import app.settings.PartnerConnectionPrefFragment;
import app.team.TeamPromoDialog;
import app.events.AnalyticsBundle;
import app.events.EventHelper;
import partner.connection.ConfigTarget;
import partner.connection.PartnerConnection;
import app.prefs.AppPreferences;
import callbacks.DialogListenerHolder;
import app.base.BaseDialogFragment;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public final class CancelListener implements DialogInterface.OnCancelListener
{
    /**
     * Selects the branch in onCancel. The target must match the class that branch casts to: kind 0
     * FeedbackDialog, 1 LikeAppDialog, 2 RatingDialog, 3 TeamPromoDialog.
     */
    public final int kind;
    /**
     * Typed as Object so one field can hold either a dialog fragment or a ConfigTarget.
     */
    public final Object target;

    public CancelListener(final BaseDialogFragment target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The connection argument is not stored. Only the config target is kept, and kind 4 sends
     * cancels to the default branch.
     */
    public CancelListener(final PartnerConnection connection, final ConfigTarget target) {
        this.kind = 4;
        this.target = target;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        switch (this.kind) {
            default: {
                // Reached for kind 4 and any other kind outside 0 to 3. A null target makes the
                // cancel do nothing here.
                final ConfigTarget configTarget = (ConfigTarget)this.target;
                // The target is also read as a DialogListenerHolder whose owner is the preference
                // fragment, and that fragment's host activity gets onDialogButtonClicked.
                if (configTarget != null) {
                    ((PartnerConnectionPrefFragment)((DialogListenerHolder)configTarget).owner).hostActivity.onDialogButtonClicked();
                }
                break;
            }
            case 3: {
                final DialogFragment dialog = (TeamPromoDialog)this.target;
                final EventHelper eventHelper = EventHelper.getInstanceWithAnalytics(dialog.getContext());
                // requireContext throws if the fragment is no longer attached, whereas getContext
                // on the line above may return null instead.
                final AnalyticsBundle analyticsBundle = AppPreferences.getInstance(dialog.requireContext()).getAnalyticsBundle();
                final Bundle bundle = new Bundle();
                // Team promo cancels add team parameters, unlike kinds 0 to 2, which add only the
                // default parameters.
                EventHelper.putTeamParams(analyticsBundle, bundle);
                eventHelper.logGoalLaunchEvent("team_promo_dialog_canceled", bundle);
                // Each branch dismisses through the DialogInterface it was given, not through the
                // fragment.
                dialogInterface.dismiss();
                break;
            }
            case 2: {
                final DialogFragment dialog = (RatingDialog)this.target;
                final EventHelper eventHelper = EventHelper.getInstanceWithAnalytics(dialog.getContext());
                final AnalyticsBundle analyticsBundle = AppPreferences.getInstance(dialog.requireContext()).getAnalyticsBundle();
                final Bundle bundle = new Bundle();
                EventHelper.putDefaultParams(analyticsBundle, bundle);
                eventHelper.logGoalLaunchEvent("rating_dialog_canceled", bundle);
                dialogInterface.dismiss();
                break;
            }
            case 1: {
                final DialogFragment dialog = (LikeAppDialog)this.target;
                final EventHelper eventHelper = EventHelper.getInstanceWithAnalytics(dialog.getContext());
                final AnalyticsBundle analyticsBundle = AppPreferences.getInstance(dialog.requireContext()).getAnalyticsBundle();
                final Bundle bundle = new Bundle();
                EventHelper.putDefaultParams(analyticsBundle, bundle);
                eventHelper.logGoalLaunchEvent("like_app_dialog_canceled", bundle);
                dialogInterface.dismiss();
                break;
            }
            case 0: {
                final DialogFragment dialog = (FeedbackDialog)this.target;
                final EventHelper eventHelper = EventHelper.getInstanceWithAnalytics(dialog.getContext());
                final AnalyticsBundle analyticsBundle = AppPreferences.getInstance(dialog.requireContext()).getAnalyticsBundle();
                final Bundle bundle = new Bundle();
                EventHelper.putDefaultParams(analyticsBundle, bundle);
                eventHelper.logGoalLaunchEvent("feedback_dialog_canceled", bundle);
                dialogInterface.dismiss();
                break;
            }
        }
    }
}
