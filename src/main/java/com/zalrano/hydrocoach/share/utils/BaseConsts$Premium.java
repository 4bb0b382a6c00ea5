/*
 * Holds a single premium-related count of past days, set to seven.
 */
package com.zalrano.hydrocoach.share.utils;

public interface BaseConsts$Premium {
    int PREMIUM_PAST_DAY_COUNT = 7;
}
