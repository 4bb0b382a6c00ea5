/*
 * Sport hydration column names: name, hydration per minute, icon path and a standard flag.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$SportHydrationsColumns {
    String NAME = "name";
    String HYDRATION_PER_MINUTE = "hydration_per_minute";
    String ICON_PATH = "icon_path";
    String IS_STANDARD = "is_standard";
}
