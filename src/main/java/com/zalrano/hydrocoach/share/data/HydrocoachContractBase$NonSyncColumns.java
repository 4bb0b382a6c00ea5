/*
 * The client created and updated column names; SyncColumns uses the same two strings.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$NonSyncColumns {
    String CLIENT_CREATED_AT = "client_created_at";
    String CLIENT_UPDATED_AT = "client_updated_at";
}
