/*
 * Declares the purchase API that callers use: start setup, query product details, launch a
 * purchase and forward activity results, with outcomes delivered through the three nested listener
 * interfaces. getInstance hands out one shared IapUtilImpl, and purchase outcomes reach whatever
 * listener was last set through setIapPurchaseListener.
 */
package com.zalrano.hydrocoach.iap;

import android.app.Activity;
import android.content.Intent;

import com.zalrano.hydrocoach.iap.impl.IapUtilImpl;

import java.util.List;

public abstract class IapUtil {
    /**
     * Created on the first getInstance call and never reset in this class.
     */
    private static IapUtilImpl sInstance;

    public final Activity mActivity;
    /**
     * Read by the implementation's purchase callback; while it is null, purchase outcomes are
     * dropped.
     */
    public IapPurchaseListener mIapPurchaseListener;

    public IapUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * Only the first call's activity is used; later calls return the same instance and ignore
     * their argument.
     */
    public static IapUtilImpl getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new IapUtilImpl(activity);
        }
        return sInstance;
    }

    /**
     * Starte den Kauf-Prozess.
     *
     * @param sku Die sku des zu kaufenden Produkts.
     * @return true, wenn der Kaufsprozess gestartet werden konnte, sonst false.
     */
    public abstract boolean startPurchase(String sku);

    public abstract boolean startPurchase(Activity activity, String sku);

    public abstract void startSetup(final IapSetupListener listener);

    public abstract void dispose();

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public void setIapPurchaseListener(IapPurchaseListener iapPurchaseListener) {
        mIapPurchaseListener = iapPurchaseListener;
    }

    public abstract void getProductDetailsAsync(List<String> skuList, final IapGetProductDetailsListener listener);

    public interface IapGetProductDetailsListener {
        void onProductDetailsLoaded(boolean success, List<IapProduct> iapProducts);
    }

    public interface IapPurchaseListener {
        void onPurchased(String sku, boolean success, String errorMessage);
    }

    public interface IapSetupListener {
        void onSetupFinished(boolean success);
    }

}
