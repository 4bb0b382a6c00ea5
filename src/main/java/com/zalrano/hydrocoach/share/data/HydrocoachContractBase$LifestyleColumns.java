/*
 * A single column name, lifestyle; identical to the nested LifestyleColumns.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$LifestyleColumns {
    String LIFESTYLE = "lifestyle";
}
