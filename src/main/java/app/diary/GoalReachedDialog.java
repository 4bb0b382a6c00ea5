/*
 * Shows the goal-reached dialog. Each creation raises a persisted launch counter and logs
 * "launch_goal_reached" with the user properties. It then inflates the layout, keeps the five star
 * views and sets the message. The OK button is a DialogClickListener in mode 7, and onStart posts
 * a TaskRunnable in mode 8. Cancel and dismiss both end in notifyTargetFragment, which stops the
 * animator and tells a PromoPurchase target at most once.
 */
package app.diary;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zalrano.hydrocoach.R;

import app.base.BaseDialogFragment;
import app.events.AnalyticsBundle;
import app.events.EventHelper;
import app.intake.tasks.DialogClickListener;
import app.prefs.AppPreferences;
import app.runtime.TaskRunnable;
import app.util.AmountComparator;

public class GoalReachedDialog extends BaseDialogFragment {

    /**
     * Set in onCreateDialog and scaled by ScaleAnimationListener, so they must exist before any
     * star animation runs.
     */
    public View star3;
    public View star4;
    public View star5;
    public View star1;
    public View star2;

    /**
     * Cancelled when the dialog closes, if one was set.
     */
    public AnimatorSet animator = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        AppPreferences appPrefs = AppPreferences.getInstance(requireContext());
        SharedPreferences preferences = appPrefs.sharedPreferences;
        // The cached count is loaded from preferences on first use, with 0 as the default.
        // Example: on the first launch it goes from 0 to 1 and 1 is stored.
        if(appPrefs.goalReachedLaunchCount == null) {
            appPrefs.goalReachedLaunchCount = preferences.getInt("goalReachedLaunchCount", 0);
        }
        int launchCount = appPrefs.goalReachedLaunchCount + 1;
        appPrefs.goalReachedLaunchCount = launchCount;
        preferences.edit().putInt("goalReachedLaunchCount", launchCount).apply();

        EventHelper eventHelper = EventHelper.getInstance(getContext());
        AnalyticsBundle analytics = AppPreferences.getInstance(requireContext()).getAnalyticsBundle();
        Bundle params = new Bundle();
        EventHelper.putUserProperties(analytics, params);
        eventHelper.logEvent("launch_goal_reached", params);

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        @SuppressLint("InflateParams")
        View layout = inflater.inflate(R.layout.dialog_goal_reached, null);
        star1 = layout.findViewById(R.id.star1);
        star2 = layout.findViewById(R.id.star2);
        star3 = layout.findViewById(R.id.star3);
        star4 = layout.findViewById(R.id.star4);
        star5 = layout.findViewById(R.id.star5);

        final TextView textViewMessage = layout.findViewById(R.id.goal_reached_message);

        // Two message strings are joined by a character that AmountComparator.emoji builds, with a
        // space on each side.
        String message = getString(R.string.goal_reached_message) + " " + AmountComparator.emoji(127881) + " " +
                getString(R.string.goal_reached_message_2);

        textViewMessage.setText(message);

        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(layout);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.confirm_ok,
                new DialogClickListener(this, 7));
        return builder.create();
    }

    /**
     * Stops the star animation and tells the target fragment that the dialog is closed.
     */
    public void notifyTargetFragment() {

        if(animator != null) {
            animator.cancel();
        }

        // Without an activity the target is neither told nor cleared.
        if(getActivity() == null) {
            return;
        }

        final Fragment f = getTargetFragment();
        if(f != null) {
            if(f instanceof PromoPurchase) {
                ((PromoPurchase)f).onGoalDialogClosed();
            }
            // Clearing the target makes later calls skip it. Cancelling fires onCancel and then
            // onDismiss, so without this the target would be told twice.
            setTargetFragment(null, 0);
        }

    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog)
    {

        notifyTargetFragment();

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {

        notifyTargetFragment();
        super.onDismiss(dialog);

    }

    @Override
    public void onStart()
    {

        super.onStart();
        // The task is queued on the main looper, so it runs after onStart has returned.
        new Handler().post(new TaskRunnable(this, 8));

    }

}
