/*
 * Shows a goal-reached dialog built from a layout with five drop views and a message, and animates
 * the drops after the dialog starts. onCreateDialog inflates the view and keeps the drops. onStart
 * posts a starter runnable so that the animation begins after the current pass. Cancel and dismiss
 * both go through onClosed, which stops the animation. When the target is a DiaryDayPieFragment,
 * onClosed also asks it to show its feedback dialog and then clears the target so this runs only
 * once.
 */
package com.zalrano.hydrocoach.ui.diary;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.util.EmojiUtil;
import com.zalrano.hydrocoach.util.ExtendedDialogFragment;

public class GoalReachedDialog extends ExtendedDialogFragment {

    /**
     * Stored so that onClosed can stop a running animation.
     */
    AnimatorSet goalAnimator = null;
    View dropBlue1, dropBlue2, dropBlue3, dropBlue4, dropBlue5;

    public static GoalReachedDialog newInstance() {
        GoalReachedDialog goalReachedDialog = new GoalReachedDialog();
        goalReachedDialog.setArguments(new Bundle());
        return goalReachedDialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_goal_reached, null);

        dropBlue1 = view.findViewById(R.id.drop_blue_1);
        dropBlue2 = view.findViewById(R.id.drop_blue_2);
        dropBlue3 = view.findViewById(R.id.drop_blue_3);
        dropBlue4 = view.findViewById(R.id.drop_blue_4);
        dropBlue5 = view.findViewById(R.id.drop_blue_5);

        TextView message = (TextView)view.findViewById(R.id.message);
        // The message joins the title string, an emoji and the goal message, separated by spaces.
        message.setText(getString(R.string.dialog_purchased_successful_title) + " " + EmojiUtil.fromCodePoint(0x1F389) + " " + getString(R.string.dialog_goal_reached_message));

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_button_ok,
                        new OkClickListener(GoalReachedDialog.this))
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // show animation when whole view is initialized
        new Handler().post(new GoalAnimationStarter(GoalReachedDialog.this));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is normally followed by a dismiss, so onClosed can run twice; the second run
        // finds no target and does not repeat the feedback request.
        onClosed();
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        onClosed();
        super.onDismiss(dialog);
    }

    private void onClosed() {
        if (goalAnimator != null)
            goalAnimator.cancel();
        if (getActivity() == null)
            return;
        final Fragment fragment = getTargetFragment();
        if (fragment != null) {
            if( fragment instanceof DiaryDayPieFragment) {
                ((DiaryDayPieFragment)fragment).showFeedbackDialogIfNeeded();
            }
            // Clearing the target is what makes the feedback request happen at most once.
            setTargetFragment(null, 0);
        }
    }

    // pops the five drops one after another, then bounces once more
    static void playGoalAnimation(GoalReachedDialog dialog) {
        // Each drop overshoots 0 to 1.4 and settles at 1 in 75 ms; five in sequence take 375 ms,
        // then the 500 ms bounce (1, 0.6, 1.4, 1) gives 875 ms in all.
        ValueAnimator dropAnimator1 = ValueAnimator.ofFloat(0.0F, 1.4F, 1.0F);
        dropAnimator1.setDuration(75L);
        dropAnimator1.addUpdateListener(new FirstDropUpdateListener(dialog));
        ValueAnimator dropAnimator2 = ValueAnimator.ofFloat(0.0F, 1.4F, 1.0F);
        dropAnimator2.setDuration(75L);
        dropAnimator2.addUpdateListener(new SecondDropUpdateListener(dialog));
        ValueAnimator dropAnimator3 = ValueAnimator.ofFloat(0.0F, 1.4F, 1.0F);
        dropAnimator3.setDuration(75L);
        dropAnimator3.addUpdateListener(new ThirdDropUpdateListener(dialog));
        ValueAnimator dropAnimator4 = ValueAnimator.ofFloat(0.0F, 1.4F, 1.0F);
        dropAnimator4.setDuration(75L);
        dropAnimator4.addUpdateListener(new FourthDropUpdateListener(dialog));
        ValueAnimator dropAnimator5 = ValueAnimator.ofFloat(0.0F, 1.4F, 1.0F);
        dropAnimator5.setDuration(75L);
        dropAnimator5.addUpdateListener(new FifthDropUpdateListener(dialog));
        ValueAnimator bounceAnimator = ValueAnimator.ofFloat(1.0F, 0.6F, 1.4F, 1.0F);
        bounceAnimator.setDuration(500L);
        // Only the fifth drop gets the decelerating interpolator; the others keep the default.
        dropAnimator5.setInterpolator(new DecelerateInterpolator(2.0F));
        bounceAnimator.addUpdateListener(new BounceUpdateListener(dialog));
        // Kept on the dialog so that closing it can cancel the sequence midway.
        dialog.goalAnimator = new AnimatorSet();
        dialog.goalAnimator.playSequentially(dropAnimator1, dropAnimator2, dropAnimator3, dropAnimator4, dropAnimator5, bounceAnimator);
        dialog.goalAnimator.start();
    }
}
