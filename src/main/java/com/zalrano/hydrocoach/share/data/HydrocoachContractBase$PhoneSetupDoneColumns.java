/*
 * A single column name, phone_setup_done; identical to the nested PhoneSetupDoneColumns.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$PhoneSetupDoneColumns {
    String PHONE_SETUP_DONE = "phone_setup_done";
}
