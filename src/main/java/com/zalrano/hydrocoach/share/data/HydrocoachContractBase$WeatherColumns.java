/*
 * Two column names, temperature and humidity; identical to the nested WeatherColumns.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$WeatherColumns {
    String TEMPERATURE = "temperature";
    String HUMIDITY = "humidity";
}
