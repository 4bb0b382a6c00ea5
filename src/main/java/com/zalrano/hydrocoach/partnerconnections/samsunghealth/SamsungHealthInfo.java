/*
 * Describes the Samsung Health provider to the sync framework: a fixed three-character id, a
 * display name, an icon, unconditional support, and transaction types 10 and 11. The connection
 * class maps those two types to water-intake read and write permission keys.
 */
package com.zalrano.hydrocoach.partnerconnections.samsunghealth;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.zalrano.hydrocoach.R;

import partner.connection.PartnerSyncProvider;

import app.util.AmountComparator;

public class SamsungHealthInfo extends PartnerSyncProvider {

    public static final String UNIQUE_ID = "smg";   // 3 char unique shortcut
    public static final String DISPLAY_NAME = "Samsung Health";
    public static final String TAG = AmountComparator.makeLogTag("SamsungHealthInfo");

    @NonNull
    @Override
    public String getUniqueId() {
        return UNIQUE_ID;
    }

    @NonNull
    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public boolean isSupported() {
        // When this is the connection's info, initializeWithUIResolution never takes its
        // unsupported branch.
        return true;
    }

    @DrawableRes
    @Override
    public int getIcon24dp() {
        return R.drawable.ic_samsung_health_logo_24dp;
    }

    // read and write drinks
    @NonNull
    @Override
    public int[] getSupportedTransactionTypes() {
        // Weight types 20 and 21 are absent, so weight permissions are never requested through
        // this provider's types.
        return new int[]{
                10,
                11
        };
    }
}
