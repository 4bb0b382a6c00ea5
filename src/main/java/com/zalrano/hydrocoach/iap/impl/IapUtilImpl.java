/*
 * Implements the purchase API by delegating each call to the shared BillingUtils and translating
 * its callbacks into the IapUtil listener types. Setup results become a plain success flag,
 * purchase results go to mIapPurchaseListener with an optional error text, and inventory queries
 * become a list of IapProduct. Each call looks up BillingUtils with mActivity, so after dispose
 * the next call works against a newly created helper.
 */
package com.zalrano.hydrocoach.iap.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrano.hydrocoach.iap.IapProduct;
import com.zalrano.hydrocoach.iap.IapUtil;
import com.zalrano.hydrocoach.iap.IapUtil.IapGetProductDetailsListener;
import com.zalrano.hydrocoach.iap.IapUtil.IapSetupListener;
import com.zalrano.hydrocoach.pro.R;

import java.util.ArrayList;
import java.util.List;

public class IapUtilImpl extends IapUtil {

    public IapUtilImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void startSetup(final IapSetupListener listener) {
        BillingUtils.getInstance(mActivity).startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Passes on only the success flag; the result's message is not forwarded.
                listener.onSetupFinished(result.isSuccess());
            }
        });
    }

    @Override
    public void dispose() {
        BillingUtils.getInstance(mActivity).disposeHelper();
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // A result with a null purchase is not reported at all, even when it is a failure.
            if (mIapPurchaseListener != null && purchase != null) {
                String error = null;
                // response code 7: item already owned
                if (result != null && result.getResponse() == 7) {
                    error = mActivity.getResources().getString(R.string.get_pro_upgrade_already_owned);
                }
                // A null result counts as failure, and the error stays null except in the
                // already-owned case.
                mIapPurchaseListener.onPurchased(purchase.getSku(), result != null && result.isSuccess(), error);
            }
        }
    };

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return BillingUtils.getInstance(mActivity).handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean startPurchase(String sku) {
        // Launches from mIapPurchaseListener's host mActivity; the overload below lets a caller
        // launch from another activity while still using the shared BillingUtils.
        return BillingUtils.getInstance(mActivity).startPurchase(mActivity, sku, "inapp", mPurchaseFinishedListener);
    }

    @Override
    public boolean startPurchase(Activity activity, String sku) {
        return BillingUtils.getInstance(mActivity).startPurchase(activity, sku, "inapp", mPurchaseFinishedListener);
    }

    @Override
    public void getProductDetailsAsync(final List<String> skuList, final IapGetProductDetailsListener listener) {
        BillingUtils.getInstance(mActivity).getProductDetailsAsync(skuList, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (listener != null) {
                    // Any failure, including a null result or a null inventory, reports false with
                    // a null list rather than an empty one.
                    if (result == null || result.isFailure() || inventory == null) {
                        listener.onProductDetailsLoaded(false, null);
                    } else {
                        List<IapProduct> iapProducts = new ArrayList<>();
                        // Products come back in skuList order. Empty skus and skus without details
                        // are skipped, so skus [a, "", b] where only b has details yield just one
                        // product, b.
                        for (String sku : skuList) {
                            if (TextUtils.isEmpty(sku)) {
                                continue;
                            }
                            SkuDetails skuDetails = inventory.getSkuDetails(sku);
                            if (skuDetails != null) {
                                // Owned is true when the inventory holds a purchase for the sku;
                                // the package name stays null.
                                iapProducts.add(new IapProduct(sku,
                                        skuDetails.getTitle(),
                                        skuDetails.getPrice(),
                                        inventory.getPurchase(sku) != null));

                            }
                        }
                        listener.onProductDetailsLoaded(true, iapProducts);
                    }
                }
            }
        });


    }

}
