/*
 * Shows a feedback dialog with seven option check boxes and two buttons, and logs a "shown" event
 * each time the dialog is built. Each check box gets an OptionCheckListener whose kind, 0 through
 * 6, selects which option flag on this fragment it writes. When send is pressed,
 * FeedbackButtonListener reads those flags and logs one event per checked option. The cancel
 * button and a cancel of the dialog both log the same canceled event.
 */
package dialogs;

import com.zalrano.hydrocoach.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import app.base.BaseDialogFragment;
import app.events.AnalyticsBundle;
import app.events.EventHelper;
import app.prefs.AppPreferences;
import androidx.appcompat.app.AlertDialog;

public class FeedbackDialog extends BaseDialogFragment
{
    /**
     * The option flags are written only by OptionCheckListener and read by FeedbackButtonListener
     * when submit is pressed.
     */
    public boolean optionAds;
    public boolean optionComplicated;
    public boolean optionDesign;
    public boolean optionFunctions;
    public boolean optionOther;
    public boolean optionReminder;
    public boolean optionTranslation;

    /**
     * All seven flags start false, so an option the user never touches is reported as unchecked.
     */
    public FeedbackDialog() {
        this.optionDesign = false;
        this.optionFunctions = false;
        this.optionComplicated = false;
        this.optionTranslation = false;
        this.optionAds = false;
        this.optionReminder = false;
        this.optionOther = false;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final EventHelper eventHelper = EventHelper.getInstanceWithAnalytics(this.getContext());
        final AnalyticsBundle analyticsBundle = AppPreferences.getInstance(this.requireContext()).getAnalyticsBundle();
        final Bundle bundle = new Bundle();
        EventHelper.putDefaultParams(analyticsBundle, bundle);
        // Logged in onCreateDialog, so the event repeats whenever the fragment rebuilds its
        // dialog, for example after a configuration change.
        eventHelper.logGoalLaunchEvent("feedback_dialog_shown", bundle);
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView. The check boxes then get kinds 0 to 6 in the order design, functions,
        // complicated, translation, ads, reminder, other.
        final View inflate = this.requireActivity().getLayoutInflater().inflate(R.layout.dialog_feedback, null);
        ((CheckBox)inflate.findViewById(R.id.feedback_option_design)).setOnCheckedChangeListener(new OptionCheckListener(this, 0));
        ((CheckBox)inflate.findViewById(R.id.feedback_option_functions)).setOnCheckedChangeListener(new OptionCheckListener(this, 1));
        ((CheckBox)inflate.findViewById(R.id.feedback_option_complicated)).setOnCheckedChangeListener(new OptionCheckListener(this, 2));
        ((CheckBox)inflate.findViewById(R.id.feedback_option_translation)).setOnCheckedChangeListener(new OptionCheckListener(this, 3));
        ((CheckBox)inflate.findViewById(R.id.feedback_option_ads)).setOnCheckedChangeListener(new OptionCheckListener(this, 4));
        ((CheckBox)inflate.findViewById(R.id.feedback_option_reminder)).setOnCheckedChangeListener(new OptionCheckListener(this, 5));
        ((CheckBox)inflate.findViewById(R.id.feedback_option_other)).setOnCheckedChangeListener(new OptionCheckListener(this, 6));
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.requireActivity());
        builder.setTitle(null);
        builder.setView(inflate);
        builder.setCancelable(true);
        // The positive slot holds the cancel label with kind 0 and the negative slot holds send
        // with kind 1. The kinds, not the slots, decide which listener path runs.
        builder.setPositiveButton(R.string.dialog_cancel, new FeedbackButtonListener(this, 0));
        builder.setNegativeButton(R.string.dialog_button_send, new FeedbackButtonListener(this, 1));
        return builder.create();
    }

    /**
     * A cancel logs, through CancelListener kind 0, the same "feedback_dialog_canceled" event as
     * the kind 0 button (this fragment replaces a cancel listener set on the dialog).
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        new CancelListener(this, 0).onCancel(dialog);
    }
}
