/*
 * Updates the scale of the goal-reached dialog's stars from a running ValueAnimator. X and Y are
 * set to the same value on every frame.
 */
package app.diary;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

/**
 * Modes 0 to 4 scale a single star of the dialog, any other mode scales all five.
 */
public final class ScaleAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final int mode;
    public final GoalReachedDialog dialog;

    public ScaleAnimationListener(GoalReachedDialog dialog, int mode)
    {
        this.mode = mode;
        this.dialog = dialog;
    }


    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animation)
    {
        // The cast expects Float values, as produced by a float animator. Any other value type
        // throws here.
        final float sc = (float)animation.getAnimatedValue();
        // Values of zero or less are skipped, so a star keeps its last scale instead of collapsing
        // to nothing or turning inside out.
        if(sc <= 0.0f) {
            return;
        }
        switch(mode) {
            // Each mode n from 0 to 4 drives the star field numbered n + 1.
            case 0:
                dialog.star1.setScaleX(sc);
                dialog.star1.setScaleY(sc);
                return;
            case 1:
                dialog.star2.setScaleX(sc);
                dialog.star2.setScaleY(sc);
                return;
            case 2:
                dialog.star3.setScaleX(sc);
                dialog.star3.setScaleY(sc);
                return;
            case 3:
                dialog.star4.setScaleX(sc);
                dialog.star4.setScaleY(sc);
                return;
            case 4:
                dialog.star5.setScaleX(sc);
                dialog.star5.setScaleY(sc);
                return;
            // Any mode outside 0 to 4, including negative ones, scales all five stars together.
            default:
                dialog.star1.setScaleX(sc);
                dialog.star1.setScaleY(sc);
                dialog.star2.setScaleX(sc);
                dialog.star2.setScaleY(sc);
                dialog.star3.setScaleX(sc);
                dialog.star3.setScaleY(sc);
                dialog.star4.setScaleX(sc);
                dialog.star4.setScaleY(sc);
                dialog.star5.setScaleX(sc);
                dialog.star5.setScaleY(sc);
                return;
        }
    }
}
