/*
 * Holds one purchasable product: its sku, store title, price text, whether it is owned, and
 * optionally the package name recorded for a purchase. Instances are built from query results or
 * purchase state and then read by callers; apart from getTitleHumanized, every member simply
 * stores or returns a field.
 */
package com.zalrano.hydrocoach.iap;

import android.content.res.Resources;
import android.text.TextUtils;

import com.zalrano.hydrocoach.pro.R;

public class IapProduct {
    private String sku;
    private String title;
    private String price;
    private boolean purchased;
    /**
     * Stays null unless the three-argument constructor or the setter supplies it.
     */
    private String purchasedPackageName = null;

    public IapProduct(String sku, String title, String price, boolean purchased) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.purchased = purchased;
    }

    /**
     * Leaves title and price null, so getTitle and getPrice return null for products built this
     * way.
     */
    public IapProduct(String sku, boolean purchased) {
        this.sku = sku;
        this.purchased = purchased;
    }

    public IapProduct(String sku, boolean purchased, String purchasedPackageName) {
        this.sku = sku;
        this.purchased = purchased;
        this.purchasedPackageName = purchasedPackageName;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Removes every occurrence of a space followed by either store name in parentheses: with a
     * store name S, "Coach (S)" becomes "Coach". A null or empty title is returned unchanged.
     */
    public String getTitleHumanized(Resources res) {
        String titleHumanized = title;
        if (!TextUtils.isEmpty(title)) {
            titleHumanized = title.replace(" (" + res.getString(R.string.store_name_drink_reminder) + ")", "");
            titleHumanized = titleHumanized.replace(" ("+ res.getString(R.string.store_name_drink_water) + ")", "");
        }
        return titleHumanized;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean hasPurchased() {
        return purchased;
    }

    public void setHasPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getPurchasedPackageName() {
        return purchasedPackageName;
    }

    public void setPurchasedPackageName(String purchasedPackageName) {
        this.purchasedPackageName = purchasedPackageName;
    }
}
