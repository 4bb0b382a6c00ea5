/*
 * Copies each animator frame into the pie's animatedAmount and posts a redraw.
 */
package com.zalrano.hydrocoach.share.widgets.hydrationpie;

import android.animation.ValueAnimator;

import com.zalrano.hydrocoach.share.b.Logger;

class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final HydrationPie pie;

    AnimationUpdateListener(HydrationPie pie) {
        this.pie = pie;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // ofObject with a FloatEvaluator yields boxed Float values, hence the cast.
        pie.animatedAmount = (Float) animation.getAnimatedValue();
        Logger.log(HydrationPie.LOG_TAG, "[anim] update");
        pie.postInvalidate();
    }
}
