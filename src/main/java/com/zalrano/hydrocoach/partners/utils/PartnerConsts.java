/*
 * Holds remote JSON and image address templates, plus local file names, for the two recommendation
 * feeds. Each template has one %s slot that the caller fills.
 */
package com.zalrano.hydrocoach.partners.utils;

public class PartnerConsts {

    public static class Recommendations {
        /**
         * The %s slot takes a language directory such as raw or raw-de, as PartnersUtils.formatUrl
         * builds it.
         */
        public static final String URL_FORMAT = "https://s3.eu-central-1.amazonaws.com/hydro-coach/partners/recommendations/%s/recommendations.json";
        public static final String LOGO_URL_FORMAT = "https://s3.eu-central-1.amazonaws.com/hydro-coach/partners/recommendations/drawables/%s/";
        public static final String FILENAME = "recommendations";
    }

    public static class BlogRecommendations {
        public static final String URL_FORMAT = "https://s3.eu-central-1.amazonaws.com/hydro-coach/partners/blogrecommendations/%s/blogrecommendations.json";
        public static final String LOGO_URL_FORMAT = "https://s3.eu-central-1.amazonaws.com/hydro-coach/partners/blogrecommendations/drawables/%s/";
        public static final String FILENAME = "blogrecommendations";
    }
}
