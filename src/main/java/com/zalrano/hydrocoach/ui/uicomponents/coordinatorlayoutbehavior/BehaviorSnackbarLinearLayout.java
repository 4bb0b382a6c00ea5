/*
 * Moves a LinearLayout child up so it stays above a showing Snackbar, recomputing the offset each
 * time the Snackbar layout moves or resizes.
 */
package com.zalrano.hydrocoach.ui.uicomponents.coordinatorlayoutbehavior;


import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class BehaviorSnackbarLinearLayout extends CoordinatorLayout.Behavior<View> {
    public BehaviorSnackbarLinearLayout(final Context context, final AttributeSet attrs) {
    }

    @Override
    public final boolean layoutDependsOn(final CoordinatorLayout parent, final View child, final View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public final boolean onDependentViewChanged(final CoordinatorLayout parent, final View child, final View dependency) {

        LinearLayout textView = (LinearLayout) child;

        // A fully shown 144px Snackbar (translation 0) lifts the child by 144px. While the
        // Snackbar is still off screen at translation 144, the result is 0. The min call keeps the
        // child from ever moving below its own position.
        textView.setTranslationY(Math.min(0, dependency.getTranslationY() - dependency.getHeight()));

        return true;
    }
}
