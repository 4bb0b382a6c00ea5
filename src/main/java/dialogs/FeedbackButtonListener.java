/*
 * Handles the feedback dialog's two buttons, with the branch chosen by a kind fixed at
 * construction. Kind 0 only logs a cancel event and dismisses. Any other kind (the dialog passes 1
 * for its send button) records in stored preferences that submit was pressed and logs a submit
 * event. It then logs one extra event for each option flag set on the owning FeedbackDialog, and
 * dismisses. OptionCheckListener writes those flags earlier as the user toggles check boxes, so
 * this listener reads whatever they hold at click time.
 */
package dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import app.prefs.AppPreferences;
import app.events.AnalyticsBundle;
import app.events.EventHelper;

public final class FeedbackButtonListener implements DialogInterface.OnClickListener
{
    /**
     * 0 means cancel; every other value takes the submit path.
     */
    public final int kind;
    public final FeedbackDialog owner;

    public FeedbackButtonListener(final FeedbackDialog owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.kind) {
            default: {
                final FeedbackDialog owner = this.owner;
                final AppPreferences instance = AppPreferences.getInstance(owner.requireContext());
                // The field is set on the shared preferences instance and also written to storage
                // under "dislikeDialogSubmitPressed". apply() saves in the background without
                // blocking the click.
                instance.dislikeSubmitPressed = true;
                instance.sharedPreferences.edit().putBoolean("dislikeDialogSubmitPressed", true).apply();
                final EventHelper eventHelper = EventHelper.getInstanceWithAnalytics(owner.getContext());
                final AnalyticsBundle analyticsBundle = AppPreferences.getInstance(owner.requireContext()).getAnalyticsBundle();
                final Bundle bundle = new Bundle();
                EventHelper.putDefaultParams(analyticsBundle, bundle);
                // The submit event is logged before any option event, so it is sent even when no
                // option is checked.
                eventHelper.logGoalLaunchEvent("feedback_dialog_submit_pressed", bundle);
                // Each checked option becomes its own event with a fresh bundle. For example, with
                // design and ads checked, three events are logged in order: submit, option_design,
                // option_ads.
                if (owner.optionDesign) {
                    final EventHelper optionHelper = EventHelper.getInstanceWithAnalytics(owner.getContext());
                    final AnalyticsBundle optionAnalytics = AppPreferences.getInstance(owner.requireContext()).getAnalyticsBundle();
                    final Bundle optionBundle = new Bundle();
                    EventHelper.putDefaultParams(optionAnalytics, optionBundle);
                    optionHelper.logGoalLaunchEvent("feedback_dialog_option_design", optionBundle);
                }
                if (owner.optionFunctions) {
                    final EventHelper optionHelper = EventHelper.getInstanceWithAnalytics(owner.getContext());
                    final AnalyticsBundle optionAnalytics = AppPreferences.getInstance(owner.requireContext()).getAnalyticsBundle();
                    final Bundle optionBundle = new Bundle();
                    EventHelper.putDefaultParams(optionAnalytics, optionBundle);
                    optionHelper.logGoalLaunchEvent("feedback_dialog_option_functions", optionBundle);
                }
                if (owner.optionComplicated) {
                    final EventHelper optionHelper = EventHelper.getInstanceWithAnalytics(owner.getContext());
                    final AnalyticsBundle optionAnalytics = AppPreferences.getInstance(owner.requireContext()).getAnalyticsBundle();
                    final Bundle optionBundle = new Bundle();
                    EventHelper.putDefaultParams(optionAnalytics, optionBundle);
                    optionHelper.logGoalLaunchEvent("feedback_dialog_option_complicated", optionBundle);
                }
                if (owner.optionTranslation) {
                    final EventHelper optionHelper = EventHelper.getInstanceWithAnalytics(owner.getContext());
                    final AnalyticsBundle optionAnalytics = AppPreferences.getInstance(owner.requireContext()).getAnalyticsBundle();
                    final Bundle optionBundle = new Bundle();
                    EventHelper.putDefaultParams(optionAnalytics, optionBundle);
                    // Only the translation event carries the device's default language code. If
                    // reading it throws, the event is still logged without the "language" key.
                    try {
                        optionBundle.putString("language", Locale.getDefault().getLanguage());
                    }
                    catch (Exception ex) {}
                    optionHelper.logGoalLaunchEvent("feedback_dialog_option_translation", optionBundle);
                }
                if (owner.optionAds) {
                    final EventHelper optionHelper = EventHelper.getInstanceWithAnalytics(owner.getContext());
                    final AnalyticsBundle optionAnalytics = AppPreferences.getInstance(owner.requireContext()).getAnalyticsBundle();
                    final Bundle optionBundle = new Bundle();
                    EventHelper.putDefaultParams(optionAnalytics, optionBundle);
                    optionHelper.logGoalLaunchEvent("feedback_dialog_option_ads", optionBundle);
                }
                if (owner.optionReminder) {
                    final EventHelper optionHelper = EventHelper.getInstanceWithAnalytics(owner.getContext());
                    final AnalyticsBundle optionAnalytics = AppPreferences.getInstance(owner.requireContext()).getAnalyticsBundle();
                    final Bundle optionBundle = new Bundle();
                    EventHelper.putDefaultParams(optionAnalytics, optionBundle);
                    optionHelper.logGoalLaunchEvent("feedback_dialog_option_reminder", optionBundle);
                }
                if (owner.optionOther) {
                    final EventHelper optionHelper = EventHelper.getInstanceWithAnalytics(owner.getContext());
                    final AnalyticsBundle optionAnalytics = AppPreferences.getInstance(owner.requireContext()).getAnalyticsBundle();
                    final Bundle optionBundle = new Bundle();
                    EventHelper.putDefaultParams(optionAnalytics, optionBundle);
                    optionHelper.logGoalLaunchEvent("feedback_dialog_option_other", optionBundle);
                }
                // Dismissal happens only after every option event has been logged.
                dialogInterface.dismiss();
                break;
            }
            // Same event name and dismissal as CancelListener kind 0, so pressing this button and
            // canceling the dialog are counted together.
            case 0: {
                final DialogFragment dialog = this.owner;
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
