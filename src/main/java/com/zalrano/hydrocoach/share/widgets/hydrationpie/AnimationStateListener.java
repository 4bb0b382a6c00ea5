/*
 * Keeps HydrationPie's animating flag in step with its transition animator, so drawing reads
 * animatedAmount only while one runs.
 */
package com.zalrano.hydrocoach.share.widgets.hydrationpie;

import android.animation.Animator;

import com.zalrano.hydrocoach.share.b.Logger;

class AnimationStateListener implements Animator.AnimatorListener {
    final HydrationPie pie;

    AnimationStateListener(HydrationPie pie) {
        this.pie = pie;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        pie.animating = true;
        Logger.log(HydrationPie.LOG_TAG, "[anim] start");
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        pie.animating = false;
        Logger.log(HydrationPie.LOG_TAG, "[anim] end");
        // End and cancel both clear the flag and post a redraw, so the last frame falls back to
        // sumIntakeAmount.
        pie.postInvalidate();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        pie.animating = false;
        Logger.log(HydrationPie.LOG_TAG, "[anim] end");
        pie.postInvalidate();
    }
}
