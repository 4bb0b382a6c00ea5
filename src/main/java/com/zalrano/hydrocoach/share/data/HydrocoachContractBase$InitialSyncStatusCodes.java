/*
 * Initial sync status codes: success is 0, and the three errors are 10, 20 and 30.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$InitialSyncStatusCodes {
    int STATUS_CODE_ERROR_UNKNOWN = 10;
    int STATUS_CODE_ERROR_NOT_AUTHENTICATED = 20;
    int STATUS_CODE_ERROR_NO_SETUP_ON_PHONE = 30;
    int STATUS_CODE_SUCCESS = 0;
}
