/*
 * Pushes the floating action button up by the measured height of the view tagged
 * "banner-ad-loaded", by setting the button's bottom margin whenever that view changes. Changes
 * from any other dependency go to the stock button behavior, and the button offers no inset dodge
 * rectangle of its own.
 */
package com.zalrano.hydrocoach.ui.uicomponents.coordinatorlayoutbehavior;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class BehaviorCompatPaddingFab extends FloatingActionButton.Behavior {

    public BehaviorCompatPaddingFab() {
        super();
    }

    public BehaviorCompatPaddingFab(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // Only the view carrying the banner-ad-loaded tag causes CoordinatorLayout to call
        // onDependentViewChanged for this button.
        return dependency.getTag() == "banner-ad-loaded";
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {

        if(dependency.getTag() == "banner-ad-loaded") {
            ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            // A banner measured at 150px gives the button a 150px bottom margin, so it sits just
            // above the banner; setting the params again requests a fresh layout.
            layoutParams.bottomMargin = (dependency.getMeasuredHeight());

            child.setLayoutParams(layoutParams);

            return true;
        } else {
            super.onDependentViewChanged(parent, child, dependency);
            return false;
        }
    }

    @Override
    public final boolean getInsetDodgeRect(CoordinatorLayout parent, FloatingActionButton fab, Rect insetRect) {
        return false;
    }
}
