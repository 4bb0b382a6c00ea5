package com.zalrano.hydrocoach.provider;

/**
 * SQL table names. Renaming one changes which table existing databases use.
 */
public interface HydrocoachDatabase$Tables {

    String CUP_SIZES = "cup_sizes";
    String DRINK_LOGS = "drink_logs";
    String WEIGHTS = "weights";
    String CUP_TYPES = "cup_types";
    String BLOG_POSTS = "blog_posts";
    String LIFESTYLES = "lifestyles";
    String WEATHER = "weather";
    String TARGET_AMOUNTS = "target_amounts";
}
