/*
 * Stateless helpers for the recommendation feeds. They build language-specific URLs, test a date
 * window against the current time, parse color strings with fallback defaults, and pick an image
 * density bucket from display metrics.
 */
package com.zalrano.hydrocoach.partners.utils;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PartnersUtils {

    public static String formatUrl(String urlFormat, String language) {
        // "en" maps to the plain raw directory and any other code to raw-<code>. For example, "de"
        // fills the %s with raw-de. A null language throws NullPointerException.
        String languageResourceDirectory = language.equals("en") ? "raw" : String.format("raw-%s", language);
        return String.format(urlFormat, languageResourceDirectory);
    }

    /**
     * Returns true when the current time falls in the window, or when either bound is today.
     * Returns false when either string cannot be parsed.
     */
    public static boolean isValidRecommendation(String validFrom, String validTo) {
        boolean result = false;
        long currentTimestamp = System.currentTimeMillis();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMAN);
            // Dates arrive as day.month.year text. Appending midnight makes each bound the start
            // of that day in the device's default time zone.
            long fromTimestamp = sdf.parse(validFrom + " 00:00:00").getTime();
            sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMAN);
            long toTimestamp = sdf.parse(validTo + " 00:00:00").getTime();
            // validTo parses to the start of its day, so the range test alone would reject the
            // rest of that day. The isToday check on toTimestamp keeps the entry valid through the
            // whole end date.
            boolean isValid = DateUtils.isToday(toTimestamp) || DateUtils.isToday(fromTimestamp)
                    || (currentTimestamp <= toTimestamp && currentTimestamp >= fromTimestamp);
            result = isValid;
        } catch (ParseException e) {
            result = false;
        }
        return result;
    }

    /**
     * Any parse failure, including a null or unknown color string, falls back to light grey. The
     * title and subtitle variants differ only in their defaults, which are black at alpha DE and
     * at alpha 8A.
     */
    public static int getBackgroundColor(String colorRgb) {
        int defaultColor = Color.parseColor("#E0E0E0");
        int color;
        try {
            color = Color.parseColor(colorRgb);
        } catch (Exception e) {
            color = defaultColor;
        }
        return color;
    }

    public static int getTitleColor(String colorRgb) {
        int defaultColor = Color.parseColor("#DE000000");
        int color;
        try {
            color = Color.parseColor(colorRgb);
        } catch (Exception e) {
            color = defaultColor;
        }
        return color;
    }

    public static int getSubtitleColor(String colorRgb) {
        int defaultColor = Color.parseColor("#8A000000");
        int color;
        try {
            color = Color.parseColor(colorRgb);
        } catch (Exception e) {
            color = defaultColor;
        }
        return color;
    }

    /**
     * Density thresholds are 1, 1.5 and 2. A density of 0.75 gives mdpi, 1.5 gives hdpi, and 2.625
     * exceeds 2 and gives xxhdpi. The joined prefix and suffix act as the format string, so their
     * %s receives the bucket name.
     */
    public static String getLogoUrl(String urlPrefix, String urlSuffix, Resources res) {
        String dpi;
        float realDensity = res.getDisplayMetrics().density;
        if (realDensity <= 1f) {
            dpi = "mdpi";
        } else if (realDensity <= 1.5f) {
            dpi = "hdpi";
        } else if (realDensity <= 2f) {
            dpi = "xhdpi";
        } else {
            dpi = "xxhdpi";
        }
        return String.format(urlPrefix + urlSuffix, dpi);
    }

}
