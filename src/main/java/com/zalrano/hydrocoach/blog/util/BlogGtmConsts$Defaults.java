/*
 * Holds the fallback value for each blog setting, which BlogGtmConsts passes alongside the
 * matching key. Separator-joined strings such as the schedule and the image sizes are parsed
 * there, so their format must match that parsing.
 */
package com.zalrano.hydrocoach.blog.util;

interface Defaults {
    String BLOG_URL_BASE_WITH_LANGUAGE_PLACEHOLDER = "http://blog.drinkapp.example/%1$s";
    String BLOG_URL_FEED_WITH_LANGUAGE_AND_PAGE_PLACEHOLDER = "http://feedpress.me/drinkapp-%1$s-%2$s";
    /**
     * 3600000 ms is one hour.
     */
    long BLOG_MAX_UPDATE_FREQUENCY_MILLIS = 3600000L;
    /**
     * Each ';'-terminated entry is an English weekday abbreviation plus a 24-hour time, as parsed
     * with the "E HH:mm" pattern.
     */
    String BLOG_PLANNED_POST_DAYS_AND_TIMES_OF_WEEK = "Mon 11:00;Mon 17:00;Tue 11:00;Tue 17:00;Wed 11:00;Wed 17:00;Thu 11:00;Thu 17:00;Fri 11:00;Fri 17:00;Sat 11:00;Sat 17:00;Sun 11:00;Sun 17:00;";
    String BLOG_POST_IMAGE_THIRD_PARTY_STORE_URL = "https://s3.eu-central-1.amazonaws.com/drinkapp/blog/";
    /**
     * Widths in pixels, ascending, because the image loader takes the first size that fits.
     */
    String BLOG_ADAPTIVE_IMAGE_SIZES = "100;200;400;600;800;1000;1200";
    int BLOG_RSS_PAGE_ITEM_SIZE = 10;
    String BLOG_RSS_PARSER_CATEGORY_SEPARATOR = ";";
    boolean BLOG_COLOR_DO_GET_FROM_PHOTO = false;
    String BLOG_COLOR_PRIMARY = "#2095F2";
    boolean BLOG_COLOR_PRIMARY_IS_LIGHT = false;
    int BLOG_POST_MAX_VISIBLE_COMMENTS = 10;
    float BLOG_POST_PHOTO_DEFAULT_ASPECT_RATIO = 1.7777f;

    int BLOG_POST_LIST_INITIAL_LOAD_COUNT_FROM_DB = 10;
    int BLOG_POST_LIST_MORE_LOAD_COUNT_FROM_DB = 10;
    int BLOG_POST_LIST_VISIBLE_THRESHOLD = 3;
    int BLOG_POST_LIST_SOCIAL_CALL_POSITION = 6;
    int BLOG_POST_LIST_PARTNER_APP_POSITION = 3;

}
