/*
 * Sends exceptions, events, timings and purchases to one analytics tracker. getInstance creates
 * the single instance lazily with the first context it gets and keeps that context. Every report
 * method sends its hit through the tracker set up in the constructor.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;

import com.zalrano.hydrocoach.pro.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

public class GoogleAnalyticsUtils {
    private static GoogleAnalyticsUtils sInstance;
    private Tracker mTracker;
    private Context mContext;

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static GoogleAnalyticsUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalyticsUtils(context);
        }
        return sInstance;
    }

    private GoogleAnalyticsUtils(Context context) {
        mContext = context;

        // Tracker settings come from an XML resource; advertising-ID collection is switched on and
        // the library logger level is set to 0.
        mTracker = GoogleAnalytics.getInstance(context)
                .newTracker(R.xml.app_tracker);
        mTracker.enableAdvertisingIdCollection(true);
        GoogleAnalytics.getInstance(context).getLogger().setLogLevel(0);
    }

    public void reportException(String description, Throwable t, boolean fatal) {

        //use the exception handler from google analytics for getting information from the stacktrace
        StandardExceptionParser parser = new StandardExceptionParser(mContext, null);
        String http_description = parser.getDescription(Thread.currentThread().getName(), t);
        // The caller's description is sent unchanged, while custom dimension 1 carries the
        // standard parser's description capped at 100 characters. A 140-character description is
        // sent as its first 100.
        int description_length = http_description.length() > 100 ? 100 : http_description.length();

        mTracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(description)
                .setFatal(fatal)
                .setCustomDimension(1, http_description.substring(0, description_length))
                .build());
    }

    public void reportEvent(String category, String action, String label, Long value) {
        // A null value leaves the event without a value instead of sending zero.
        if (value == null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        } else {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }

    public void reportTiming(String category, String name, long value, String label) {
        mTracker.send(new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setVariable(name)
                .setValue(value)
                .setLabel(label)
                .build());
    }

    public void reportPurchase(String transactionId, String productName, double amount) {
        Product product = new Product()
                .setName(productName)
                .setBrand("Hydro Coach")
                .setPrice(amount)
                .setQuantity(1);

        // Revenue is reported as 0.6 of the price, so an amount of 2.00 gives 1.20, while the
        // product itself carries the full price and a quantity of 1.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(transactionId)
                .setTransactionAffiliation("Hydro Coach")
                .setTransactionRevenue(amount * 0.6);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory("Ecommerce")
                .setAction("purchase")
                .setLabel(productName)
                .addProduct(product)
                .setProductAction(productAction);

        mTracker.send(builder.build());
    }

}
