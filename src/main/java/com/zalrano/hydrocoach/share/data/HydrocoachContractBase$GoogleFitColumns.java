/*
 * Two column names, google_fit_time and from_google_fit; identical to the nested GoogleFitColumns.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$GoogleFitColumns {
    String GOOGLE_FIT_TIME = "google_fit_time";
    String FROM_GOOGLE_FIT = "from_google_fit";
}
