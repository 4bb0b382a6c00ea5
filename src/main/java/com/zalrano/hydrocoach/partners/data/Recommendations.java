/*
 * Holds a feed version and the array of recommendations read from the "recommendations" key.
 */
package com.zalrano.hydrocoach.partners.data;

import com.google.gson.annotations.SerializedName;

public class Recommendations {
    public int version;

    @SerializedName("recommendations") public Recommendation[] recommendations;
}
