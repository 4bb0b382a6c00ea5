/*
 * Turns stored base quantities (centimetres, grams, millilitres and milliseconds) into display
 * strings, and converts between metric and US customary values. The outer class holds the symbol
 * tables and ratios and picks a nested helper by an integer unit code. Code 2 selects US units and
 * 1 or any other value selects metric, except where a ternary tests for 1 and sends every other
 * code to US. MetricUnits and UsUnits do the formatting and the rounding conversions, and
 * TimeUnits formats millisecond spans. All members are static and share only the constant arrays
 * and ratios.
 */
package com.zalrano.hydrocoach.share.utils;

import java.text.DecimalFormat;
import java.util.Locale;

public class BaseUnitUtils {
    /**
     * Multi-element symbol arrays are read by position: index 0 is the larger unit and index 1 the
     * smaller, so METRIC_VOLUME_SYMBOLS[0] is litres and [1] is millilitres. TIME_SYMBOLS runs
     * hours, minutes, seconds.
     */
    public static final String[] US_LENGTH_SYMBOLS     = new String[]{"ft", "inch"};
    public static final String[] METRIC_LENGTH_SYMBOLS = new String[]{"m", "cm"};
    public static final String   US_WEIGHT_SYMBOLS     = "lb";
    public static final String   METRIC_WEIGHT_SYMBOLS = "kg";
    public static final String[] METRIC_VOLUME_SYMBOLS = new String[]{"L", "ml"};
    public static final String   US_VOLUME_SYMBOLS     = "fl. oz";
    public static final String[] TIME_SYMBOLS          = new String[]{"h", "min", "sec"};

    public static final int M_TO_CM_RATIO      = 100;
    public static final int FT_TO_INCH_RATIO   = 12;
    public static final float KG_TO_GRAMM_RATIO = 1000f;
    public static final float L_TO_ML_RATIO     = 1000f;
    public static final int MIN_TO_SEC_RATIO   = 60;
    public static final int H_TO_MIN_RATIO     = 60;

    /**
     * Each ratio is how many metric units make one US unit, so metric-to-US conversions divide by
     * it and US-to-metric conversions multiply by it.
     */
    private static final float LENGTH_RATIO = 2.54f; // cm
    private static final float WEIGHT_RATIO = 0.4536f; // kg
    private static final float VOLUME_RATIO = 29.5735f; // ml

    /**
     * Unit code 2 gives feet and inches from the rounded inch count; any other code gives whole
     * centimetres.
     */
    public static String getLocalizedLenghtString(int cm, int targetUnit) {
        switch (targetUnit) {
            case 2:
                return UsUnits.getLengthString(cm);
            case 1:
            default:
                return MetricUnits.getLengthString(cm);
        }
    }

    /**
     * Both branches read the value as grams. The US path converts grams to pounds and the metric
     * path rounds grams to whole kilograms, so 70,400 gives "155 lb" or "70 kg".
     */
    public static String getLocalizedWeightString(int kg, int targetUnit) {
        switch (targetUnit) {
            case 2:
                return UsUnits.getWeightString(kg);
            case 1:
            default:
                return MetricUnits.getWeightString(MetricUnits.getKgFromGramm(kg));
        }
    }

    /**
     * Unlike the switch-based overloads, only code 1 yields metric here, and every other code,
     * including unknown ones, formats fluid ounces.
     */
    public static String getLocalizedVolumeString(int targetUnit, int ml, boolean appendSymbol) {
        return targetUnit == 1 ?
                MetricUnits.getVolumeString(ml, appendSymbol) :
                UsUnits.getVolumeString(ml, appendSymbol);
    }

    public static String getLocalizedVolumeString(int ml, int targetUnit) {
        switch (targetUnit) {
            case 2:
                return UsUnits.getVolumeString(ml);
            case 1:
            default:
                return MetricUnits.getVolumeString(ml);
        }
    }

    /**
     * Short form: metric is litres with exactly two decimals, US is whole fluid ounces.
     */
    public static String getShortLocalizedVolumeString(int ml, int targetUnit) {
        switch (targetUnit) {
            case 2:
                return UsUnits.getShortVolumeString(ml);
            case 1:
            default:
                return MetricUnits.getShortVolumeString(ml);
        }
    }

    public static String getRoundedLocalizedVolumeString(int ml, int targetUnit) {
        return getRoundedLocalizedVolumeString(ml, targetUnit, true);
    }

    /**
     * Only the US branch rounds. The metric output is the regular litre/millilitre string, which
     * can keep up to three decimals.
     */
    public static String getRoundedLocalizedVolumeString(int ml, int targetUnit, boolean showSymbol) {
        switch (targetUnit) {
            case 2:
                return UsUnits.getRoundedVolumeString(ml, showSymbol);
            case 1:
            default:
                return MetricUnits.getVolumeString(ml, showSymbol);
        }
    }

    /**
     * forceMetricForLiters reaches only the metric branch. When it is false, metric values stay in
     * millilitres even from 1,000 up.
     */
    public static String getRoundedLocalizedVolumeString(int ml, int targetUnit, boolean showSymbol, boolean forceMetricForLiters) {
        switch (targetUnit) {
            case 2:
                return UsUnits.getRoundedVolumeString(ml, showSymbol);
            case 1:
            default:
                return MetricUnits.getVolumeString(ml, showSymbol, forceMetricForLiters);
        }
    }

    /**
     * Returns a number in the target unit without rounding: millilitres unchanged for code 1,
     * fractional fluid ounces for any other code.
     */
    public static float getLocalizedVolume(int targetUnit, int ml) {
        return targetUnit == 1 ?
                ml :
                UsUnits.getFlozFromMl(ml);
    }

    /**
     * The default symbol is the smaller volume unit: "fl. oz" for code 2, "ml" otherwise.
     */
    public static String getDefaultLocalizedUnitSymbol(int targetUnit) {
        return targetUnit == 2 ?
                US_VOLUME_SYMBOLS :
                METRIC_VOLUME_SYMBOLS[1];
    }

    /**
     * Only the country part of the locale counts. US, LR and MM map to US units (2), and every
     * other country code, or none, maps to metric (1).
     */
    public static int getDefaultUnitFromLocale(Locale locale) {
        String countryCode = locale.getCountry();

        return "US".equals(countryCode) ||
               "LR".equals(countryCode) ||
               "MM".equals(countryCode) ?
                2 : 1;
    }

    /**
     * Metric formatting plus US-to-metric conversions; each conversion rounds half up to a whole
     * unit with Math.round on a float.
     */
    public static class MetricUnits {
        public static String getLengthString(int cm) {
            return String.format("%d %s", cm, METRIC_LENGTH_SYMBOLS[1]);
        }

        public static int getCmFromInches(int inch) {
            return Math.round(inch * LENGTH_RATIO);
        }

        /**
         * Feet are folded into inches before a single rounding, so 5 ft 11 in = 71 in × 2.54 =
         * 180.34, giving 180 cm.
         */
        public static int getCmFromFeetAndInches(int ft, int inch) {
            return Math.round((ft * FT_TO_INCH_RATIO + inch) * LENGTH_RATIO);
        }

        public static String getWeightString(int kg) {
            return String.format("%d %s", kg, METRIC_WEIGHT_SYMBOLS);
        }

        /**
         * 150 lb × 0.4536 = 68.04, rounded to 68 kg; getGrammFromPounds keeps more precision and
         * gives 68,040 g.
         */
        public static int getKgFromPounds(int lb) {
            return Math.round(lb * WEIGHT_RATIO);
        }

        public static int getGrammFromKg(int kg) {
            return Math.round(kg * 1_000);
        }

        /**
         * Rounds half up, so 70,500 g gives 71 kg.
         */
        public static int getKgFromGramm(int gramm) {
            return Math.round(gramm / KG_TO_GRAMM_RATIO);
        }

        public static int getGrammFromPounds(int lb) { // get rounded gramm from pounds
            return Math.round(lb * WEIGHT_RATIO * 1_000f);
        }

        public static String getVolumeString(int ml) {
            return getVolumeString(ml, true);
        }

        public static String getVolumeString(int ml, boolean appendSymbol) {
            return getVolumeString(ml, appendSymbol, true);
        }

        /**
         * Litres are used only when forceMetricForLiters is true and the magnitude reaches 1,000
         * ml. Math.abs lets negative amounts switch as well. With appendSymbol false, both the
         * space and the symbol are dropped.
         */
        public static String getVolumeString(int ml, boolean appendSymbol, boolean forceMetricForLiters) {
            if (Math.abs(ml) >= 1_000f && forceMetricForLiters) {
                float liter = ((float) ml) / L_TO_ML_RATIO;

                // Whole litres print as an integer (2,000 gives "2 L"). Fractional ones go through
                // DecimalFormat with up to three decimals and the default locale's separator
                // (1,500 gives "1.5 L").
                if (Math.abs(liter) % 1f > 0) {
                    return String.format("%s%s",
                                         new DecimalFormat("#####.###").format(liter),
                                         appendSymbol ? " " + METRIC_VOLUME_SYMBOLS[0] : "");
                }
                else {
                    return String.format("%d%s",
                            (int) liter,
                            appendSymbol ? " " + METRIC_VOLUME_SYMBOLS[0] : "");
                }
            }
            else {
                // Below 1,000 ml, or when litres are not forced, raw millilitres print, so 750
                // gives "750 ml".
                return String.format("%d%s",
                        ml,
                        appendSymbol ? " " + METRIC_VOLUME_SYMBOLS[1] : "");

            }
        }

        /**
         * Always litres with two decimals, even for small amounts: 250 gives "0.25 L".
         */
        public static String getShortVolumeString(int ml) {
            return new DecimalFormat("0.00").format((float) ml / L_TO_ML_RATIO) + " " + METRIC_VOLUME_SYMBOLS[0];
        }

        /**
         * 8 fl oz × 29.5735 = 236.59, rounded to 237 ml.
         */
        public static int getMlFromFloz(int floz) {
            return Math.round(floz * VOLUME_RATIO);
        }
    }

    public static class UsUnits {
        /**
         * Centimetres are rounded to whole inches first and then split into feet and inches: 180
         * cm is 70.87, so 71 in, giving "5 ft 11 inch".
         */
        public static String getLengthString(int cm) {
            int inch = getInchesFromCm(cm);
            return String.format("%d %s %d %s", inch / FT_TO_INCH_RATIO,
                                                US_LENGTH_SYMBOLS[0],
                                                inch % FT_TO_INCH_RATIO,
                                                US_LENGTH_SYMBOLS[1]);
        }

        public static int getInchesFromCm(int cm) {
            return Math.round((float) cm / LENGTH_RATIO);
        }

        public static String getWeightString(int gramm) {
            return String.format("%d %s", getPoundsFromGramm(gramm), US_WEIGHT_SYMBOLS);
        }

        public static int getPoundsFromKg(int kg) {
            return Math.round((float) kg / WEIGHT_RATIO);
        }

        /**
         * Grams are divided by the kg-per-pound ratio and then by 1,000, with L_TO_ML_RATIO
         * serving as the gram-to-kilogram factor. For example, 70,000 g gives 154,321, then
         * 154.32, so 154 lb.
         */
        public static int getPoundsFromGramm(int gramm) {
            return Math.round((((float) gramm / WEIGHT_RATIO) / L_TO_ML_RATIO));
        }

        public static String getVolumeString(int ml) {
            return getVolumeString(ml, true);
        }

        public static String getVolumeString(int ml, boolean appendSymbol) {
            double floz = getFlozFromMl(ml);
            DecimalFormat f = new DecimalFormat("#####.##");

            // Fractional parts between 0.05 and 0.95 keep up to two decimals, so 250 ml is 8.4535,
            // giving "8.45 fl. oz". Values within 0.05 of a whole number are rounded, so 237 ml is
            // 8.014, giving "8 fl. oz". For negative amounts the remainder is never positive, so
            // they always take the rounded branch.
            if (floz % 1 > 0.05 && floz % 1 < 0.95) {
                return appendSymbol ? f.format(floz) + " " + US_VOLUME_SYMBOLS : f.format(floz);
            }
            else {
                return appendSymbol ? String.format("%d %s", (int) Math.round(floz), US_VOLUME_SYMBOLS) : String.format("%d", (int) Math.round(floz));
            }
        }

        /**
         * Whole fluid ounces only: 250 ml gives "8 fl. oz".
         */
        public static String getShortVolumeString(int ml) {
            int roundFloz = (int) Math.round((double) getFlozFromMl(ml));
            return new DecimalFormat("0").format(roundFloz) + " " + US_VOLUME_SYMBOLS;
        }

        public static String getRoundedVolumeString(int ml) {
            return getRoundedVolumeString(ml, true);
        }

        /**
         * Always rounds to whole fluid ounces, unlike getVolumeString, which may keep decimals.
         */
        public static String getRoundedVolumeString(int ml, boolean appendSymbol) {
            double floz = getFlozFromMl(ml);
            DecimalFormat f = new DecimalFormat("#####.##");

            return appendSymbol ?
                    String.format("%d %s", (int) Math.round(floz), US_VOLUME_SYMBOLS) :
                    String.format("%d", (int) Math.round(floz));
        }

        public static int getRoundedFlozFromMl(int ml) {
            return Math.round((float) ml / VOLUME_RATIO);
        }

        /**
         * Unrounded; each caller applies its own rounding.
         */
        public static float getFlozFromMl(int ml) {
            return (float) ml / VOLUME_RATIO;
        }
    }

    /**
     * Formats millisecond spans by truncating, never rounding, to whole minutes or seconds.
     */
    public static class TimeUnits {
        /**
         * Minutes are truncated, so 119,999 ms prints "1 min" and anything under a minute prints
         * "0 min". From 60 minutes on, hours split off: 3,900,000 ms gives "1 h 5 min".
         */
        public static String getTimeSpanString(long millis) {
            long minutes = millis / 60000;

            return minutes >= 60 ?
                    String.format("%d %s %d %s", minutes / 60, TIME_SYMBOLS[0], minutes % 60, TIME_SYMBOLS[1]) :
                    String.format("%d %s", minutes, TIME_SYMBOLS[1]);
        }

        /**
         * Clock style, with each field zero-padded to two digits. Hours do not wrap at 24 and
         * widen past 99. 3,723,000 ms with ":" gives "01:02:03".
         */
        public static String getLongTimeSpanString(long millis, String delimiter) {
            long seconds = millis / 1000;

            return String.format("%02d%s%02d%s%02d",
                                 seconds / 3600,
                                 delimiter,
                                 (seconds / 60) % 60,
                                 delimiter,
                                 seconds % 60);
        }

        public static String getLongTimeSpanStringWithSymbols(long millis) {
            // ex: 4h 29min 1sec | 29min 48sec | 15sec
            long seconds = millis / 1000;

            // Only leading zero units are omitted: under an hour drops hours, and under a minute
            // drops minutes. Inner zeros still print, so 3,600,000 ms gives "1h 0min 0sec".
            if (seconds >= 3600) {
                return String.format("%d%s %d%s %d%s",
                        seconds / 3600,
                        TIME_SYMBOLS[0],
                        (seconds / 60) % 60,
                        TIME_SYMBOLS[1],
                        seconds % 60,
                        TIME_SYMBOLS[2]);
            }
            else if (seconds >= 60) {
                // Here (seconds / 60) % 60 equals seconds / 60, because seconds is below 3,600.
                return String.format("%d%s %d%s",
                        (seconds / 60) % 60,
                        TIME_SYMBOLS[1],
                        seconds % 60,
                        TIME_SYMBOLS[2]);
            }
            else {
                return String.format("%d%s",
                        seconds,
                        TIME_SYMBOLS[2]);
            }
        }
    }
}
