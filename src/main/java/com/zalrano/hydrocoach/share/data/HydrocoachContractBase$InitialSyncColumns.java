/*
 * Initial sync column names; note that INTERNAL_STATUS_CODE maps to the column
 * internal_error_code.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$InitialSyncColumns {
    String INITIAL_SYNC_DONE = "initial_sync_done";
    String UPDATED_AT = "updated_at";
    String INTERNAL_STATUS_CODE = "internal_error_code";
}
