/*
 * Sync column names: server owner, id, creator, updater and timestamps, client timestamps, the
 * is_deleted marker and sync_retries. The client timestamp strings equal those in NonSyncColumns,
 * so both interfaces name the same columns.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$SyncColumns {
    String SERVER_OWNER = "server_owner";
    String SERVER_CREATED_AT = "server_created_at";
    String SERVER_UPDATED_AT = "server_updated_at";
    String CLIENT_CREATED_AT = "client_created_at";
    String CLIENT_UPDATED_AT = "client_updated_at";
    String SERVER_ID = "server_id";
    String SERVER_CREATED_BY = "server_created_by";
    String SERVER_UPDATED_BY = "server_updated_by";
    String IS_DELETED = "is_deleted";

    String SYNC_RETRIES = "sync_retries";
}
