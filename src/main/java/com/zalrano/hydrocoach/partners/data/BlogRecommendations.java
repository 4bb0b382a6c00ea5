/*
 * Holds a feed version and the array of blog entries read from the "recommendations" key.
 */
package com.zalrano.hydrocoach.partners.data;

import com.google.gson.annotations.SerializedName;

public class BlogRecommendations {
    public int version;

    @SerializedName("recommendations")
    public BlogRecommendation[] recommendations;
}
