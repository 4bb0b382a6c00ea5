/*
 * Describes the Google Fit partner to the sync layer: it offers only transaction types 10 and 11,
 * always reports itself as supported, and supplies its id, display name and icon.
 */
package googlefit;

import partner.connection.PartnerSyncProvider;

import com.zalrano.hydrocoach.R;

public final class GoogleFitProviderInfo extends PartnerSyncProvider {
    public GoogleFitProviderInfo() {
        super();
    }

    @Override
    public int[] getSupportedTransactionTypes() {
        return new int[]{10, 11};
    }

    @Override
    public String getUniqueId() {
        return "glf";
    }

    @Override
    public String getDisplayName() {
        return "Google Fit";
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int getIcon24dp() {
        return R.drawable.app_image_google_fit_24dp;
    }
}
