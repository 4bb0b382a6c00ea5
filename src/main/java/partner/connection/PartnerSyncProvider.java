package partner.connection;

import android.content.Context;

import app.prefs.AppPreferences;

public abstract class PartnerSyncProvider {
    public static final String TAG = "PartnerSync22";
    /**
     * Filled lazily on first use by the two "supported" checks, then reused. If the provider
     * returns null, the field stays null and is asked again next time.
     */
    private int[] mSupportedTransactionTypes = null;

    public abstract String getDisplayName();

    /**
     * Get a 24dp high icon
     */
    public abstract int getIcon24dp();

    /**
     * Calls getSupportedTransactionTypes and filters out transactionTypes that are not enabled
     * in the app settings.
     *
     * @return the supported and enabled transaction types
     */
    public int[] getSupportedAndInSettingsEnabledTransactionTypes(Context context){
        // Two passes: the first counts, so the result array has exactly the enabled length.
        // Example: supported {1, 2, 3} with only 2 enabled gives {2}.
        int[] transactionTypes = getSupportedTransactionTypes();

        // Count enabled transaction types
        int enabledCount = 0;
        for (int transactionType : transactionTypes) {
            if(isTransactionTypeEnabledInSettings(context, transactionType)) {
                enabledCount++;
            }
        }

        // Returns an empty array, never null, so callers can read length directly.
        if(enabledCount == 0) {
            return new int[0];
        }

        // Add them to the array
        int[] retTransactionTypes = new int[enabledCount];
        // Both passes must see the same types and settings. If more types are enabled here than
        // were counted, the array index overruns.
        transactionTypes = getSupportedTransactionTypes();
        int i = 0;
        for(int transactionType : transactionTypes) {
            if(isTransactionTypeEnabledInSettings(context, transactionType)) {
                retTransactionTypes[i] = transactionType;
                i++;
            }
        }

        return retTransactionTypes;
    }

    /**
     * Get the transaction types that are generally supported by the syncProvider. Whether they are enabled in the settings is checked by the methods below
     * @see PartnerSyncProvider#getSupportedAndInSettingsEnabledTransactionTypes(android.content.Context)
     * @see PartnerSyncProvider#isTransactionTypeEnabledInSettings(android.content.Context, int)
     */
    public abstract int[] getSupportedTransactionTypes();

    public boolean isAnyTransactionTypeEnabledInSettings(Context context) {
        int[] transactionTypes = getSupportedAndInSettingsEnabledTransactionTypes(context);
        return transactionTypes.length > 0;
    }

    public boolean isAnyTransactionTypeSupported() {
        if(mSupportedTransactionTypes == null) mSupportedTransactionTypes = getSupportedTransactionTypes();
        return mSupportedTransactionTypes != null && mSupportedTransactionTypes.length > 0;
    }

    public boolean isAnyTransactionTypeSupportedAndEnabledInSettings(Context context) {
        // isSupported is checked first, so the type list and settings are read only for a
        // supported provider.
        return isSupported() && isAnyTransactionTypeSupported() && isAnyTransactionTypeEnabledInSettings(context);
    }

    public abstract boolean isSupported();

    public boolean isTransactionTypeEnabledInSettings(Context context, int transactionType) {
        AppPreferences appPrefs = AppPreferences.getInstance(context);

        // The key has the form <uniqueId>_<readable type>_enabled. A type whose key was never
        // written reads as disabled.
        String prefKey = getUniqueId() + "_" + PartnerConnection.getReadablePartnerTransactionType(transactionType) + "_enabled";
        return appPrefs.sharedPreferences.getBoolean(prefKey, false);
    }

    /**
     * Checks if provided sync provider has support for the provided transaction type. This only
     * considers the supported transaction types, not user settings.
     *
     * @see PartnerSyncProvider#isTransactionTypeEnabledInSettings(android.content.Context, int)
     * @see PartnerSyncProvider#getSupportedTransactionTypes()
     *
     * @param transactionType transaction type to check
     * @return isSupported
     */
    public boolean isTransactionTypeSupported(int transactionType) {
        // Uses the same lazy cache as isAnyTransactionTypeSupported. Returns false when the
        // provider reports null.
        if(mSupportedTransactionTypes == null) mSupportedTransactionTypes = getSupportedTransactionTypes();

        if(mSupportedTransactionTypes != null) {
            for(int curType : mSupportedTransactionTypes) {
                if(curType == transactionType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if provided sync provider has support for the provided transaction type and the user
     * has activated it in the settings.
     *
     * @see PartnerSyncProvider#isTransactionTypeEnabledInSettings(android.content.Context, int)
     * @see PartnerSyncProvider#isTransactionTypeSupported(int)
     *
     * @param transactionType transaction type to check
     * @return bool
     */
    public boolean isTransactionTypeSupportedAndEnabledInSettings(Context context, int transactionType) {
        return isSupported() && isTransactionTypeSupported(transactionType) && isTransactionTypeEnabledInSettings(context, transactionType);
    }

    public abstract String getUniqueId();

    public void setTransactionTypeEnabledInSettings(Context context, int transactionType, boolean newValue) {
        // For the value to be read back, AppPreferences must store it under the key built in
        // isTransactionTypeEnabledInSettings.
        AppPreferences.getInstance(context).setTransactionTypeEnabled(getUniqueId(), transactionType, newValue);
    }
}
