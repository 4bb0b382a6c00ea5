/*
 * Shifts a FrameLayout child away from the view tagged "banner-ad-loaded" by setting a top or
 * bottom margin equal to that view's measured height. The ADMOB_SHOW_SETTINGS_BANNER_ON_TOP flag
 * picks the side. The local default held by RemoteTagsHolder is read first, and it is replaced by
 * the Firebase Remote Config value once the holder reports a completed fetch.
 */
package com.zalrano.hydrocoach.ui.uicomponents.coordinatorlayoutbehavior;


import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalrano.hydrocoach.share.startup.RemoteTagsHolder;

public class BehaviorContainerHeightWhenAdView extends CoordinatorLayout.Behavior<View> {

    public BehaviorContainerHeightWhenAdView(final Context context, final AttributeSet attrs) {
    }


    @Override
    public final boolean layoutDependsOn(final CoordinatorLayout parent, final View child, final View dependency) {
        return dependency.getTag() == "banner-ad-loaded";
    }

    @Override
    public final boolean onDependentViewChanged(final CoordinatorLayout parent, final View child, final View dependency) {

        // The child must be a FrameLayout, because any other view makes this cast throw a
        // ClassCastException.
        FrameLayout frameLayout = (FrameLayout) child;
        if(dependency.getTag() == "banner-ad-loaded") {
            ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) frameLayout.getLayoutParams();

            final int height = dependency.getMeasuredHeight();

            RemoteTagsHolder remoteConfigManager = RemoteTagsHolder.getInstance();
            Object defaultValue = remoteConfigManager.defaults.get("ADMOB_SHOW_SETTINGS_BANNER_ON_TOP");
            // A missing local default is treated as a setup error and fails the layout pass with a
            // RuntimeException instead of guessing a side.
            if (defaultValue == null) {
                throw new RuntimeException("no default value defined for RemoteConfigKey: "
                        .concat("ADMOB_SHOW_SETTINGS_BANNER_ON_TOP"));
            }
            // the local default is used until the remote values are available
            boolean showOnTop = (Boolean) defaultValue;
            if (remoteConfigManager.fetched.get()) {
                try {
                    showOnTop = FirebaseRemoteConfig.getInstance().getBoolean("ADMOB_SHOW_SETTINGS_BANNER_ON_TOP");
                } catch (Exception e) {
                    Log.e(RemoteTagsHolder.TAG, "getBoolean failed", e);
                }
            }

            if (showOnTop) {
                // With a 150px banner and the flag true, the child gets topMargin 150. Only the
                // chosen margin is written, and the other keeps its earlier value.
                layoutParams.topMargin = height;
            } else {
                layoutParams.bottomMargin = height;
            }
            frameLayout.setLayoutParams(layoutParams);

            return true;
        } else {
            return false;
        }
    }

}
