/*
 * Four shealth_-prefixed column names, for create time, update time, sync state and unique id;
 * identical to the nested SHealthColumns.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$SHealthColumns {
    String SHEALTH_CREATE_TIME = "shealth_create_time";
    String SHEALTH_UPDATE_TIME = "shealth_update_time";
    String SHEALTH_SYNC_STATE = "shealth_sync_state";
    String SHEALTH_UNIQUE_ID = "shealth_unique_id";
}
