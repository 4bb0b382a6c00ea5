/*
 * Wraps a single IabHelper built with the key from ConstUtils and exposes setup, purchase, product
 * query and activity-result handling on it. IapUtilImpl reaches it through getInstance.
 * disposeHelper clears both the helper and the shared instance, so the next getInstance builds a
 * new helper.
 */
package com.zalrano.hydrocoach.iap.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalrano.hydrocoach.preferences.PreferenceHepler;
import com.zalrano.hydrocoach.util.ConstUtils;

import java.util.List;

public class BillingUtils {
    String base64EncodedPublicKey = ConstUtils.getBase64EncodedPublicKey();

    private IabHelper mIabHelper;
    private Context mContext;
    private static BillingUtils sInstance;

    private BillingUtils(Context context) {
        mContext = context;
        mIabHelper = new IabHelper(context, base64EncodedPublicKey);
    }

    public static BillingUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BillingUtils(context);
        }
        return sInstance;
    }

    public void startSetup(IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener) {
        // Setup runs only if it is not marked done or the service reference is missing. Otherwise
        // nothing happens, and the given listener is not called.
        if (!mIabHelper.mSetupDone || mIabHelper.mService == null) {
            mIabHelper.startSetup(onIabSetupFinishedListener);
        }
    }

    public void disposeHelper() {
        mIabHelper.dispose();
        mIabHelper = null;
        sInstance = null;
    }

    public boolean startPurchase(Activity activity, String sku, String itemType, IabHelper.OnIabPurchaseFinishedListener purchaseListener) {
        // Returns false without launching when the helper was disposed or has no service. A return
        // of true means only that the flow was launched; the outcome arrives later in
        // purchaseListener.
        if (mIabHelper == null || mIabHelper.mService == null) {
            return false;
        } else {
            mIabHelper.launchPurchaseFlow(activity, sku, itemType, 6, purchaseListener, PreferenceHepler.getCurrentAccount(mContext));
            return true;
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void getProductDetailsAsync(List<String> skuList, IabHelper.QueryInventoryFinishedListener listener) {
        mIabHelper.queryInventoryAsync(true, skuList, listener);
    }

}
