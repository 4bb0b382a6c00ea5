/*
 * Lets the intake activity close only after its animation has ended. The end callback records that
 * the animation is over and, if a finish was already requested, finishes the activity; the other
 * callbacks do nothing.
 */
package app.intake.tasks;

import android.animation.Animator;

import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

public final class ActivityCloseAnimatorListener implements Animator.AnimatorListener {

    public final IntakeActivity activity;

    public ActivityCloseAnimatorListener(IntakeActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {

        IntakeActivity activity = this.activity;
        activity.animationEnded = true;
        if (activity.finishPending) {
            activity.finish();
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }
}
