/*
 * Exposes blog settings as static getters, most of which pair a key with its Defaults value when
 * reading through GtmUtils. getBlogUrl and getBlogAdaptiveImageSizes fall back to the Defaults
 * string when the fetched value cannot be formatted or parsed. getBlogFeedUrl reads only Defaults.
 * The no-argument getNextPlannedPostTime passes the configured schedule and the current clock to
 * the two-argument form, which holds the scheduling logic.
 */
package com.zalrano.hydrocoach.blog.util;

import com.zalrano.hydrocoach.share.utils.DateUtils;
import com.zalrano.hydrocoach.util.GtmUtils;
import com.zalrano.hydrocoach.util.MathUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class BlogGtmConsts {


    public static String getBlogUrl(String language) {
        String urlWithLanguagePlaceholder = GtmUtils.getString(Keys.BLOG_URL_BASE_WITH_LANGUAGE_PLACEHOLDER, Defaults.BLOG_URL_BASE_WITH_LANGUAGE_PLACEHOLDER);

        String blogUrl;
        try {
            // The language replaces %1$s. A fetched template that makes String.format throw is
            // replaced by the default template.
            blogUrl = String.format(urlWithLanguagePlaceholder, language);
        } catch (Exception e) {
            blogUrl = String.format(Defaults.BLOG_URL_BASE_WITH_LANGUAGE_PLACEHOLDER, language);
        }

        return blogUrl;
    }

    public static String getBlogFeedUrl(String language, int page) {
        // The feed template is never looked up through GtmUtils. The language fills %1$s and the
        // page number fills %2$s.
        return String.format(Defaults.BLOG_URL_FEED_WITH_LANGUAGE_AND_PAGE_PLACEHOLDER, language, page);
    }

    public static long getMaxUpdateFrequency() {
        return GtmUtils.getLong(Keys.BLOG_MAX_UPDATE_FREQUENCY_MILLIS, Defaults.BLOG_MAX_UPDATE_FREQUENCY_MILLIS);
    }

    public static long getNextPlannedPostTime() {
        String daysAndTimesOfWeekString = GtmUtils.getString(Keys.BLOG_PLANNED_POST_DAYS_AND_TIMES_OF_WEEK, Defaults.BLOG_PLANNED_POST_DAYS_AND_TIMES_OF_WEEK);

        return getNextPlannedPostTime(daysAndTimesOfWeekString, System.currentTimeMillis());
    }

    /**
     * Returns the earliest upcoming schedule slot plus up to 30 minutes of random delay, or the
     * far-past marker when the schedule is null, blank or has no parseable entry.
     */
    public static long getNextPlannedPostTime(String daysAndTimesOfWeek, long currentTime) {
        // a time far in the past marks that no post is planned
        long nextPostTime = -5364666000000L;

        if (daysAndTimesOfWeek != null && !daysAndTimesOfWeek.trim().isEmpty()) {
            String[] days = daysAndTimesOfWeek.trim().split(";");

            // Locale.US makes "E" accept English abbreviations such as "Mon". Only the weekday,
            // hour and minute of the parsed value are read later, so its date does not matter.
            SimpleDateFormat format = new SimpleDateFormat("E HH:mm", Locale.US);

            ArrayList<Long> mappedDays = new ArrayList<>();
            for (String day : days) {
                // Empty pieces, as from ";;", are skipped.
                if (day != null && !day.trim().isEmpty()) {
                    Calendar dayOfWeek;
                    try {
                        dayOfWeek = Calendar.getInstance(Locale.US);
                        dayOfWeek.setTime(format.parse(day.trim()));
                    } catch (Exception e) {
                        // skip weird format
                        continue;
                    }

                    Calendar c = Calendar.getInstance(Locale.US);
                    c.setTimeInMillis(currentTime);
                    // Setting DAY_OF_WEEK moves within the current calendar week, so the slot can
                    // land before currentTime.
                    c.set(Calendar.DAY_OF_WEEK, dayOfWeek.get(Calendar.DAY_OF_WEEK));
                    c.set(Calendar.HOUR_OF_DAY, dayOfWeek.get(Calendar.HOUR_OF_DAY));
                    c.set(Calendar.MINUTE, dayOfWeek.get(Calendar.MINUTE));
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);

                    // A slot already past is pushed one week ahead. For example, at Wed 12:00 "Mon
                    // 11:00" becomes next Monday, while "Wed 17:00" stays today. A slot exactly at
                    // currentTime is kept.
                    if (c.getTimeInMillis() < currentTime) {
                        c.add(Calendar.WEEK_OF_YEAR, 1);
                    }
                    mappedDays.add(c.getTimeInMillis());
                }

            }

            // if there are no days to post, don't post
            if (mappedDays.size() <= 0) {
                nextPostTime = -5364666000000L;
            } else {
                // The random offset spreads posts over the half hour after the earliest slot.
                nextPostTime = Collections.min(mappedDays) + MathUtils.generateRandomLong(0L, DateUtils.MILLIS_30_MINUTES);
            }

        }

        return nextPostTime;
    }

    public static String getThirdPartyImageStoreUrl() {
        return GtmUtils.getString(Keys.BLOG_POST_IMAGE_THIRD_PARTY_STORE_URL, Defaults.BLOG_POST_IMAGE_THIRD_PARTY_STORE_URL);
    }

    public static int[] getBlogAdaptiveImageSizes() {
        int[] sizes;
        try {
            // Any piece that is not an integer, such as an empty leading piece from ";100", throws
            // and switches to the default list.
            String[] sizeStrings = GtmUtils.getString(Keys.BLOG_ADAPTIVE_IMAGE_SIZES, Defaults.BLOG_ADAPTIVE_IMAGE_SIZES).split(";");
            sizes = new int[sizeStrings.length];

            for (int i = 0; i < sizeStrings.length; i++) {
                sizes[i] = Integer.parseInt(sizeStrings[i]);
            }
        } catch (Exception e) {
            String[] sizeStrings = Defaults.BLOG_ADAPTIVE_IMAGE_SIZES.split(";");
            sizes = new int[sizeStrings.length];

            for (int i = 0; i < sizeStrings.length; i++) {
                sizes[i] = Integer.parseInt(sizeStrings[i]);
            }
        }

        return sizes;
    }

    /**
     * The remaining getters return their GtmUtils value directly, with no parsing or range checks
     * here.
     */
    public static int getRssPageSize() {
        return GtmUtils.getInteger(Keys.BLOG_RSS_PAGE_ITEM_SIZE, Defaults.BLOG_RSS_PAGE_ITEM_SIZE);
    }

    public static String getRssCategorySeparator() {
        return GtmUtils.getString(Keys.BLOG_RSS_PARSER_CATEGORY_SEPARATOR, Defaults.BLOG_RSS_PARSER_CATEGORY_SEPARATOR);
    }

    public static boolean doGetColorFromPhoto() {
        return GtmUtils.getBoolean(Keys.BLOG_COLOR_DO_GET_FROM_PHOTO, Defaults.BLOG_COLOR_DO_GET_FROM_PHOTO);
    }

    public static String getPrimaryColor() {
        return GtmUtils.getString(Keys.BLOG_COLOR_PRIMARY, Defaults.BLOG_COLOR_PRIMARY);
    }

    public static boolean isPrimaryColorLight() {
        return GtmUtils.getBoolean(Keys.BLOG_COLOR_PRIMARY_IS_LIGHT, Defaults.BLOG_COLOR_PRIMARY_IS_LIGHT);
    }

    public static int getMaxVisibleComments() {
        return GtmUtils.getInteger(Keys.BLOG_POST_MAX_VISIBLE_COMMENTS, Defaults.BLOG_POST_MAX_VISIBLE_COMMENTS);
    }

    public static float getDefaultPhotoAspectRatio() {
        return GtmUtils.getFloat(Keys.BLOG_POST_PHOTO_DEFAULT_ASPECT_RATIO, Defaults.BLOG_POST_PHOTO_DEFAULT_ASPECT_RATIO);
    }

    /**
     * The initial and follow-up load counts, the visible threshold and the two list positions are
     * read separately, so each can be changed on its own.
     */
    public static int getInitialLoadCountFromDb() {
        return GtmUtils.getInteger(Keys.BLOG_POST_LIST_INITIAL_LOAD_COUNT_FROM_DB, Defaults.BLOG_POST_LIST_INITIAL_LOAD_COUNT_FROM_DB);
    }

    public static int getMoreLoadCountFromDb() {
        return GtmUtils.getInteger(Keys.BLOG_POST_LIST_MORE_LOAD_COUNT_FROM_DB, Defaults.BLOG_POST_LIST_MORE_LOAD_COUNT_FROM_DB);
    }

    public static int getVisibleThreshold() {
        return GtmUtils.getInteger(Keys.BLOG_POST_LIST_VISIBLE_THRESHOLD, Defaults.BLOG_POST_LIST_VISIBLE_THRESHOLD);
    }

    public static int getSocialCallListPosition() {
        return GtmUtils.getInteger(Keys.BLOG_POST_LIST_SOCIAL_CALL_POSITION, Defaults.BLOG_POST_LIST_SOCIAL_CALL_POSITION);
    }

    public static int getPartnerAppListPosition() {
        return GtmUtils.getInteger(Keys.BLOG_POST_LIST_PARTNER_APP_POSITION, Defaults.BLOG_POST_LIST_PARTNER_APP_POSITION);
    }
}
