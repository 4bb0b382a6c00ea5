/*
 * Handles the rating dialog's two buttons, with the branch chosen by a kind fixed at construction.
 * Kind 0 logs "rating_dialog_canceled" and dismisses, matching a cancel of the dialog. Any other
 * kind (the dialog passes 1 for its rate button) records the press in preferences and logs a store
 * event. It then passes a market link to v_2.C, retries with a web address if that call throws,
 * and finally dismisses.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.common.util.concurrent.v_2;

import app.prefs.AppPreferences;
import app.events.AnalyticsBundle;
import app.events.EventHelper;

public final class RatingButtonListener implements DialogInterface.OnClickListener
{
    public final int kind;
    public final RatingDialog owner;

    public RatingButtonListener(final RatingDialog owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.kind) {
            default: {
                final DialogFragment owner = this.owner;
                final AppPreferences instance = AppPreferences.getInstance(owner.requireContext());
                // Set on the shared instance and written under "ratingDialogRatePressed"; apply()
                // saves without blocking the click.
                instance.ratingRatePressed = true;
                instance.sharedPreferences.edit().putBoolean("ratingDialogRatePressed", true).apply();
                final EventHelper eventHelper = EventHelper.getInstanceWithAnalytics(owner.getContext());
                final AnalyticsBundle analyticsBundle = AppPreferences.getInstance(owner.requireContext()).getAnalyticsBundle();
                final Bundle bundle = new Bundle();
                EventHelper.putDefaultParams(analyticsBundle, bundle);
                eventHelper.logGoalLaunchEvent("rating_dialog_store_pressed", bundle);
                // getContext can be null once the fragment is detached. In that case no link is
                // passed, but the dialog is still dismissed.
                final Context context = owner.getContext();
                if (context != null) {
                    try {
                        v_2.C(context, "market://details?id=" + "com.example.drinkreminder.pro");
                    }
                    catch (Exception ex) {
                        v_2.C(context, "https://play.google.com/store/apps/details?id=" + "com.example.drinkreminder.pro");
                    }
                }
                dialogInterface.dismiss();
                break;
            }
            case 0: {
                final DialogFragment dialog = this.owner;
                final EventHelper eventHelper2 = EventHelper.getInstanceWithAnalytics(dialog.getContext());
                final AnalyticsBundle analyticsBundle2 = AppPreferences.getInstance(dialog.requireContext()).getAnalyticsBundle();
                final Bundle bundle2 = new Bundle();
                EventHelper.putDefaultParams(analyticsBundle2, bundle2);
                eventHelper2.logGoalLaunchEvent("rating_dialog_canceled", bundle2);
                dialogInterface.dismiss();
                break;
            }
        }
    }
}
