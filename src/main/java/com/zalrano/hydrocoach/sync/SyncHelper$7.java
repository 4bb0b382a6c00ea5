/*
 * Callback that turns the cloud list of cup theme purchases into IapProduct entries for the
 * listener. Only entities marked purchased, with a non-empty Sku and a non-empty package name that
 * differs from currentPackageName, are kept, so purchases made in this package are left out. A
 * non-empty result reports success even when the filtered list is empty; a null or empty result
 * reports failure with a null list.
 */
package com.zalrano.hydrocoach.sync;

import android.text.TextUtils;

import com.zalrano.hydrocoach.backend.core.CloudCallbackHandler;
import com.zalrano.hydrocoach.backend.core.CloudEntity;
import com.zalrano.hydrocoach.iap.IapProduct;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class SyncHelper$7 extends CloudCallbackHandler<List<CloudEntity>> {

    final SyncHelper$ServerCupThemePurchaseListener listener;
    final String currentPackageName;

    SyncHelper$7(SyncHelper$ServerCupThemePurchaseListener listener, String currentPackageName) {
        this.listener = listener;
        this.currentPackageName = currentPackageName;
    }

    @Override
    public void onComplete(List<CloudEntity> result) {
        if (result != null && result.size() > 0) {
            List<IapProduct> purchases = new ArrayList<IapProduct>();
            boolean purchased;
            String productPackageName;
            String productSku;
            for (CloudEntity entity : result) {
                // Boolean.valueOf yields true only for "true", ignoring case, so any other stored
                // text counts as not purchased.
                purchased = Boolean.valueOf(entity.get("Purchased").toString());
                productPackageName = entity.get("Package").toString();
                productSku = entity.get("Sku").toString();
                if (purchased
                        && !TextUtils.isEmpty(productPackageName)
                        && !productPackageName.equals(currentPackageName)
                        && !TextUtils.isEmpty(productSku))
                    purchases.add(new IapProduct(productSku, true, productPackageName));
            }
            // The listener may be null, in which case the built list is discarded.
            if (listener != null)
                listener.onServerCupThemePurchasesLoaded(true, purchases);
        } else if (listener != null) {
            listener.onServerCupThemePurchasesLoaded(false, null);
        }
    }

    @Override
    public void onError(IOException exception) {
        // Errors only reach the base handler; the listener is not called.
        super.onError(exception);
    }
}
