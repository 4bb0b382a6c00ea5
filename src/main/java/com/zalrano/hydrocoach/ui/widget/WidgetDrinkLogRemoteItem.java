/*
 * Immutable value holder for one drink log entry shown in a widget list: amount, time, colour,
 * title, cup type and theme ids, per-unit maximum amounts and a hydration factor, all fixed in the
 * constructor.
 */
package com.zalrano.hydrocoach.ui.widget;

public class WidgetDrinkLogRemoteItem {
    public final int id;
    public final int amount;
    public final long intakeDateTime;
    public final int color;
    public final String title;
    public final int cupTypeId;
    public final int cupThemeId;
    /**
     * Both maxima are kept so the display unit can be chosen at read time, with no conversion
     * here.
     */
    public final int maxAmountMl;
    public final int maxAmountFlOz;
    public final int hydrationFactor;

    public WidgetDrinkLogRemoteItem(int id,
                                    int amount,
                                    long intakeDateTime,
                                    int color,
                                    String title,
                                    int cupTypeId,
                                    int cupThemeId,
                                    int maxAmountMl,
                                    int maxAmountFlOz,
                                    int hydrationFactor) {
        this.id = id;
        this.amount = amount;
        this.intakeDateTime = intakeDateTime;
        this.color = color;
        this.title = title;
        this.cupTypeId = cupTypeId;
        this.cupThemeId = cupThemeId;
        this.maxAmountMl = maxAmountMl;
        this.maxAmountFlOz = maxAmountFlOz;
        this.hydrationFactor = hydrationFactor;
    }

    // volume unit 2 selects fluid ounces, anything else millilitres
    public int getMaxAmount(int volumeUnit) {
        // Example: with maxAmountMl 500 and maxAmountFlOz 17, volumeUnit 2 yields 17, while 0 or 1
        // yields 500.
        return volumeUnit == 2 ? maxAmountFlOz : maxAmountMl;
    }
}
