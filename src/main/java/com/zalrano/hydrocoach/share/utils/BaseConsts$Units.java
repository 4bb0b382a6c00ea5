/*
 * Integer codes that select the metric or the US unit system for amounts.
 */
package com.zalrano.hydrocoach.share.utils;

public interface BaseConsts$Units {
    int METRIC = 1;
    int US = 2;
}
