/*
 * Describes a cup type with clip levels and with default and maximum amounts kept separately per
 * unit system, plus static helpers that map a plain amount to one of five basic cup type ids and
 * map each id back to its bracket's upper bound. The instance getters treat unit system 2 as fl oz
 * and every other value as ml. The migration mapping also treats 1 as ml and sends any other unit
 * to the fallback id.
 */
package com.zalrano.hydrocoach.share.utils.intake;

public class CupType extends CupTypeBase {

    final public int themeId;
    final public int maxClipLevel;
    final public int minClipLevel;
    final public int defaultMaxAmountMl;
    final public int defaultAmountMl;
    final public int defaultMaxAmountFlOz;
    final public int defaultAmountFlOz;

    public CupType(int id, int categoryId, int themeId, int maxClipLevel, int minClipLevel,
                   int defaultMaxAmountMl, int defaultAmountMl, int defaultMaxAmountFlOz,
                   int defaultAmountFlOz) {
        super(id, categoryId);
        this.themeId = themeId;
        this.maxClipLevel = maxClipLevel;
        this.minClipLevel = minClipLevel;
        this.defaultMaxAmountMl = defaultMaxAmountMl;
        this.defaultAmountMl = defaultAmountMl;
        this.defaultMaxAmountFlOz = defaultMaxAmountFlOz;
        this.defaultAmountFlOz = defaultAmountFlOz;
    }

    // unit system 2 is fl oz, anything else ml
    public int getDefaultAmount(int unitSystem) {
        return unitSystem == 2 ? defaultAmountFlOz : defaultAmountMl;
    }

    /**
     * Uses the same unit rule as getDefaultAmount, so any value other than 2, including 1 or 0,
     * yields the ml maximum.
     */
    public int getDefaultMaxAmount(int unitSystem) {
        return unitSystem == 2 ? defaultMaxAmountFlOz : defaultMaxAmountMl;
    }


    /**
     * Maps an amount to a basic cup type id, falling back to 8020.
     */
    public static int getBasicCupTypeIdForMigration(int amount, int unit) {
        // Delegates with 8020 as the fallback, so amounts above the largest bracket and unknown
        // units map to the same id as the largest bracket.
        return getBasicCupTypeIdForMigration(amount, unit, 8020);
    }

    /**
     * Maps an amount in the given unit (1 = ml, 2 = fl oz) to a basic cup type id.
     */
    public static int getBasicCupTypeIdForMigration(int amount, int unit,
                                                    int defaultCupTypeId) {
        int cupId;
        // In ml, amounts from 1 to 10 give 1010, while zero or negative amounts fall into the
        // ternary and give 3050; the rest are bracketed at 330, 500, 2000 and 10000, so 400 gives
        // 2040 and 12000 gives the default.
        if (unit == 1) {
            if (amount <= 0 || amount > 10)
                cupId = amount <= 330 ? 3050 : (amount <= 500 ? 2040 : (amount <= 2000 ? 6030 : (amount <= 10000 ? 8020 : defaultCupTypeId)));
            else
                cupId = 1010;
        } else if (unit == 2) {
            // Fl oz has no lower-bound check, so zero or negative amounts give 1010; for example
            // 400 gives 2040 and 40000 gives the default.
            if (amount <= 30)
                cupId = 1010;
            else if (amount <= 355)
                cupId = 3050;
            else if (amount <= 473)
                cupId = 2040;
            else if (amount <= 2366)
                cupId = 6030;
            else if (amount <= 30000)
                cupId = 8020;
            else
                cupId = defaultCupTypeId;
        } else
            cupId = defaultCupTypeId;

        return cupId;
    }

    /**
     * Returns the upper bound of each ml bracket used above, so any positive amount up to 10000 ml
     * maps to an id whose maximum is at least that amount; unknown ids, including a custom
     * fallback id, get 330.
     */
    public static int getBasicMaxAmountMlForMigration(int cupTypeId) {
        switch (cupTypeId) {
            case 1010:
                return 10;
            case 3050:
                return 330;
            case 2040:
                return 500;
            case 6030:
                return 2000;
            case 8020:
                return 10000;
            default:
                return 330;
        }
    }

    /**
     * Fl oz counterpart using the same ids; unknown ids get 355, the same value as 3050.
     */
    public static int getBasicMaxAmountFlOzForMigration(int cupTypeId) {
        switch (cupTypeId) {
            case 1010:
                return 30;
            case 3050:
                return 355;
            case 2040:
                return 473;
            case 6030:
                return 2366;
            case 8020:
                return 30000;
            default:
                return 355;
        }
    }
}
