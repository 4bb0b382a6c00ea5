/*
 * Base for ad helpers that tie ad display to an activity's lifecycle. getInstance picks the
 * concrete network subclass, and the constructor reads the account's no-ads setting. The onCreate,
 * onResume, onPause and onDestroy methods forward to the abstract network hooks only when ads are
 * enabled, so a subclass never sees these calls for an account with ads turned off.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.view.View;

import com.zalrano.hydrocoach.ads.AdUtilsAdmob;
import com.zalrano.hydrocoach.ads.AdUtilsAmazon;
import com.zalrano.hydrocoach.preferences.AccountPreferences;

public abstract class AdUtils {
    protected final String mDisplayLocation;
    protected final Activity mContext;
    protected AdUtilsListener mAdUtilsListener;
    protected boolean mShowInterstitial = true;
    protected boolean mShowAds = true;

    public AdUtils(Activity context,
                   View bannerContainer,
                   boolean showInterstitial,
                   String displayLocation) {
        this.mContext = context;
        // Read once at construction; a later change to the no-ads setting does not affect this
        // instance.
        this.mShowAds = !AccountPreferences.getInstance(mContext).getNoAds();
        this.mShowInterstitial = showInterstitial;
        this.mDisplayLocation = displayLocation;
    }

    /**
     * Returns AdUtilsAmazon when the flavor string contains "amazon", otherwise AdUtilsAdmob.
     */
    public static AdUtils getInstance(Activity context,
                                      View bannerContainer,
                                      boolean showInterstitial,
                                      String displayLocation) {
        // the build flavor decides which ad network is used
        return "pro".contains("amazon")
                ? new AdUtilsAmazon(context, bannerContainer, showInterstitial, displayLocation)
                : new AdUtilsAdmob(context, bannerContainer, showInterstitial, displayLocation);
    }

    public void onCreate() {
        // Banner ad
        if (mShowAds) {
            loadBanner();
            // The interstitial is shown only after the banner load has started, and never when ads
            // are off, even if showInterstitial was requested.
            if (mShowInterstitial) {
                showInterstitial();
            }
        }
    }

    public void onResume() {
        if (mShowAds) {
            resume();
        }
    }

    public void onPause() {
        if (mShowAds) {
            pause();
        }
    }

    public void onDestroy() {
        if (mShowAds) {
            destroy();
        }
    }

    public void setAdListener(AdUtilsListener adListener) {
        mAdUtilsListener = adListener;
    }

    public abstract void loadBanner();

    public abstract void showInterstitial();

    public abstract void resume();

    public abstract void pause();

    public abstract void destroy();

    public static void register() {
        if ("pro".contains("amazon")) {

        } else if ("pro".contains("samsung")) {

        }
    }

}
