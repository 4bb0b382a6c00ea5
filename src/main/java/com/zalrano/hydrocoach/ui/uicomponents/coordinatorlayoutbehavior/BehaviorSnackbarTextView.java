/*
 * Keeps a TextView child above a Snackbar by translating it upward as the Snackbar layout slides
 * in and out.
 */
package com.zalrano.hydrocoach.ui.uicomponents.coordinatorlayoutbehavior;


import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class BehaviorSnackbarTextView extends CoordinatorLayout.Behavior<View> {
    public BehaviorSnackbarTextView(final Context context, final AttributeSet attrs) {
    }

    @Override
    public final boolean layoutDependsOn(final CoordinatorLayout parent, final View child, final View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public final boolean onDependentViewChanged(final CoordinatorLayout parent, final View child, final View dependency) {

        // The child must be a TextView, because any other view makes this cast throw.
        TextView textView = (TextView) child;

        // The offset is the Snackbar's translation minus its height, clamped at zero. For example,
        // a 144px bar halfway in at translation 72 gives an offset of -72.
        textView.setTranslationY(Math.min(0, dependency.getTranslationY() - dependency.getHeight()));

        return true;
    }
}
