/*
 * Checks a promotion key against key lists held as strings in a tag-manager container. It returns
 * the grant the key unlocks: one of four fixed category names, a theme id, or "-1" when nothing
 * matches. Each list is a ';'-separated set of entries, each with a key and an inclusive date
 * window, and a key counts only while the current time lies inside that window. Any exception
 * while reaching the container or reading an entry yields no match rather than propagating.
 */
package com.zalrano.hydrocoach.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PromoCodeUtils {

    /**
     * Categories are tried in a fixed order and the first match wins, so a key listed in both the
     * full-pro and no-ads lists returns FULL_PRO. The theme list is consulted only when no
     * category matches.
     */
    public static String checkPromotionKey(String key) {

        if (isFullProKey(key))
            return "FULL_PRO";
        if (isProButAdsKey(key))
            return "PRO_BUT_ADS";
        if (isNoAdsKey(key))
            return "NO_ADS";
        if (isProAndThemesKey(key))
            return "PRO_AND_THEMES";

        String sku = getKeyThemeSku(key);
        if (sku.equals("-1"))
            return "-1";

        return sku;
    }

    public static boolean isFullProKey(String key) {
        try {
            // Any exception from getting the container or its string is treated as no match.
            return checkStringFromPromoKey(GtmContainerHolderSingleton.getContainerHolder().getContainer()
                    .getString("full_pro_keys"), key);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isProButAdsKey(String key) {
        try {
            return checkStringFromPromoKey(GtmContainerHolderSingleton.getContainerHolder().getContainer()
                    .getString("pro_but_ads_keys"), key);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNoAdsKey(String key) {
        try {
            return checkStringFromPromoKey(GtmContainerHolderSingleton.getContainerHolder().getContainer()
                    .getString("no_ads_keys"), key);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isProAndThemesKey(String key) {
        try {
            return checkStringFromPromoKey(GtmContainerHolderSingleton.getContainerHolder().getContainer()
                    .getString("pro_and_themes_keys"), key);
        } catch (Exception e) {
            return false;
        }
    }

    public static String getKeyThemeSku(String key) {
        try {
            return checkThemeFromPromoKey(GtmContainerHolderSingleton.getContainerHolder().getContainer()
                    .getString("themes_keys"), key);
        } catch (Exception e) {
            return "-1";
        }
    }

    // entries are "key,from,until" separated by ';', dates as dd.MM.yyyy
    private static boolean checkStringFromPromoKey(String alldata, String key) {
        try {
            String[] strArray = alldata.split(";");
            for (String str : strArray) {
                String[] elementarray = str.split(",");

                // Each boundary gets an explicit time: the first date counts from 00:00:00 and the
                // second until 23:59:59, both in the device's default time zone, so the window
                // includes the whole last day.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

                String promoKey = elementarray[0];
                String dateFirst = elementarray[1];
                String dateSecond = elementarray[2];

                Long from;
                Long until;
                Long today = System.currentTimeMillis();

                // If either date fails to parse, both bounds become the same negative millisecond
                // value. That value is below any current time, so this entry cannot match, but the
                // loop goes on to the next entry.
                try {

                    Date df = simpleDateFormat.parse(dateFirst + " 00:00:00");
                    from = df.getTime();

                    Date ds = simpleDateFormat.parse(dateSecond + " 23:59:59");
                    until = ds.getTime();
                } catch (ParseException ex) {
                    from = -5364666000000L;
                    until = -5364666000000L;
                }

                // An entry "KEY,d1,d2" matches the key "KEY" from d1 00:00:00 through d2 23:59:59.
                // An entry with fewer than three fields throws into the outer catch, ending the
                // scan with false; a null alldata ends the same way.
                if (promoKey.equals(key) &&
                        from <= today &&
                        today <= until) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    // entries are "key,themeId,from,until" separated by ';', dates as dd.MM.yyyy
    private static String checkThemeFromPromoKey(String alldata, String key) {
        try {
            String[] strArray = alldata.split(";");
            for (String str : strArray) {
                // Same scan as checkStringFromPromoKey, but the theme id is the second field, so
                // the dates move to fields three and four and a match returns the id instead of
                // true.
                String[] elementarray = str.split(",");

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

                String promoKey = elementarray[0];
                String themeId = elementarray[1];
                String dateFirst = elementarray[2];
                String dateSecond = elementarray[3];

                Long from;
                Long until;
                Long today = System.currentTimeMillis();

                try {

                    Date df = simpleDateFormat.parse(dateFirst + " 00:00:00");
                    from = df.getTime();

                    Date ds = simpleDateFormat.parse(dateSecond + " 23:59:59");
                    until = ds.getTime();
                } catch (ParseException ex) {
                    from = -5364666000000L;
                    until = -5364666000000L;
                }

                if (promoKey.equals(key) &&
                        from <= today &&
                        today <= until) {
                    return themeId;
                }
            }
        } catch (Exception e) {

        }
        return "-1";
    }
}
