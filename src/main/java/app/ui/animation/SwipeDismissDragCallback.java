/*
 * Drives a horizontal swipe-to-dismiss drag for the given behaviour: it captures one pointer at a
 * time, clamps movement to the allowed side, fades the view as it moves right of where the drag
 * began, and on release settles the view either one width away or back to its start. Capture
 * records the pointer and the starting left, and release clears the pointer, so the two calls
 * bracket every drag.
 */
package app.ui.animation;

import V.V_2;

import Y4.j;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import i4.f_2;

import java.util.WeakHashMap;

public final class SwipeDismissDragCallback extends f_2 {
    public final SwipeDismissBehavior behavior;
    public int activePointerId;
    public int originalLeft;

    public SwipeDismissDragCallback(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
        // -1 means no pointer currently holds the view.
        activePointerId = -1;
    }

    @Override
    public final boolean N(View child, int pointerId) {
        // Capture is refused while a different pointer holds the view; the same pointer may
        // recapture, provided the behaviour's own check on the child also passes.
        return (activePointerId == -1 || activePointerId == pointerId) && behavior.s(child);
    }

    @Override
    public final void G(View capturedChild, int activePointerId) {
        this.activePointerId = activePointerId;
        // The left at capture is the reference point for fading, clamping and the settle target.
        originalLeft = capturedChild.getLeft();
        ViewParent parent = capturedChild.getParent();
        if (parent != null) {
            // Stops the parent from intercepting touches, so it cannot take over the drag midway.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public final void H(int state) {
        if (behavior.b != null) {
            j toaster = (j) behavior.b.b;
            // State 0 makes one call and states 1 and 2 make the other; any other state does
            // nothing, and nothing happens at all without a listener.
            switch (state) {
                case 0:
                    e2.a_2.k().n(toaster.m);
                    break;
                case 1:
                case 2:
                    e2.a_2.k().m(toaster.m);
                    break;
            }
        }
    }

    @Override
    public final void I(View child, int left, int top) {
        // Alpha stays 1 up to the start distance, is 0 beyond the end, and is linear in between.
        // Example: width 200, originalLeft 0 and factors 0.1 and 0.6 give 20 and 120, so left 70
        // gives 1 - 50/100 = 0.5. Leftward moves keep alpha 1.
        float startAlphaSwipeDistance = originalLeft + (child.getWidth() * behavior.e);
        float endAlphaSwipeDistance = originalLeft + (child.getWidth() * behavior.f);
        if (left <= startAlphaSwipeDistance) {
            child.setAlpha(1.0F);
        } else if (left >= endAlphaSwipeDistance) {
            child.setAlpha(0.0F);
        } else {
            float distance = left - startAlphaSwipeDistance;
            float fraction = 1.0F - (distance/(endAlphaSwipeDistance - startAlphaSwipeDistance));
            child.setAlpha(Math.min(Math.max(0.0F, fraction), 1.0F));
        }
    }

    @Override
    public final void J(View child, float xVelocity, float yVelocity) {
        activePointerId = -1;
        int childWidth = child.getWidth();
        boolean dismiss = false;
        int targetLeft;
        // A fling decides by its direction; a zero-velocity release decides by distance.
        if (xVelocity != 0.0F) {
            WeakHashMap weakHashMap = V_2.a;
            boolean isRtl = child.getLayoutDirection() == 1;
            // A d of 2 dismisses on any fling; 0 and 1 each dismiss towards one side only, and
            // that side is mirrored for right-to-left layouts.
            if (behavior.d == 2) {
                dismiss = true;
            } else if (behavior.d == 0) {
                if (isRtl) {
                    dismiss = xVelocity < 0.0F;
                } else {
                    dismiss = xVelocity > 0.0F;
                }
            } else if (behavior.d == 1) {
                if (isRtl) {
                    dismiss = xVelocity > 0.0F;
                } else {
                    dismiss = xVelocity < 0.0F;
                }
            }
            if (dismiss) {
                // A dismissal settles one full width past the original position, on the side the
                // view was flung towards.
                targetLeft = xVelocity < 0.0F ? originalLeft - childWidth: originalLeft + childWidth;
            } else {
                targetLeft = originalLeft;
            }
        } else {
            // Without a fling, the view dismisses once it has moved at least half its width either
            // way. Example: with width 300 the threshold is 150, so a move of -160 settles at
            // originalLeft - 300.
            int currentLeftDelta = child.getLeft() - originalLeft;
            int childWidthThreshold = Math.round(child.getWidth() * 0.5F);
            dismiss = Math.abs(currentLeftDelta) >= childWidthThreshold;
            if (dismiss) {
                int currentLeft = child.getLeft();
                targetLeft = currentLeft < originalLeft ? originalLeft - childWidth : originalLeft + childWidth;
            } else {
                targetLeft = originalLeft;
            }
        }

        // If settling starts, a runnable is posted to run on the next animation frame; otherwise a
        // dismissal is reported at once, while a non-dismissal is left where it is.
        if (behavior.a.q(targetLeft, child.getTop())) {
            SettleRunnable settleRunnable = new SettleRunnable(behavior, child, dismiss);
            WeakHashMap weakHashMap = V_2.a;
            child.postOnAnimation(settleRunnable);
        } else if (dismiss && behavior.b != null) {
            behavior.b.G(child);
        }
    }

    @Override
    public final int A(View child) {
        // The horizontal drag range is one child width.
        return child.getWidth();
    }

    @Override
    public final int g(View child, int left) {
        int min;
        int max;
        WeakHashMap weakHashMap = V_2.a;
        boolean isRtl = child.getLayoutDirection() == 1;
        if (behavior.d == 0) {
            if (isRtl) {
                min = originalLeft - child.getWidth();
                max = originalLeft;
            } else {
                min = originalLeft;
                max = originalLeft + child.getWidth();
            }
        } else if (behavior.d == 1) {
            if (isRtl) {
                min = originalLeft;
                max = originalLeft + child.getWidth();
            } else {
                min = originalLeft - child.getWidth();
                max = originalLeft;
            }
        } else {
            min = originalLeft - child.getWidth();
            max = originalLeft + child.getWidth();
        }
        return Math.min(Math.max(min, left), max);
    }

    @Override
    public final int h(View child, int top) {
        // The vertical position is always kept at the current top, so the drag is horizontal only.
        return child.getTop();
    }
}
