/*
 * Checks how GoalSumQuery builds a day's goal Measurement from weight, age, lifestyle, weather,
 * pregnancy and nursing records plus an optional stored goal. Most tests go through the goal
 * helper, which wraps each input in a record dated DAY and reads the parts back from the built
 * Measurement. A few tests call the static lifestyleAmount and weatherAmount directly with a given
 * weight-and-age part. The expected values fit rounding to the nearest 10 ml in metric units and
 * to whole fluid ounces in US units.
 */
package app.goal;

import static org.junit.Assert.assertEquals;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Nursing;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Pregnancy;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;

import org.joda.time.DateTime;
import org.junit.Test;

import app.model.ActivityLevel;
import app.units.UnitType;

/**
 * The goal rules: the weight-and-age part (ml per kg by age, more while pregnant or nursing, the
 * share drunk), lifestyle and weather as shares of it, static parts and sum kept, unit rounding.
 */
public class GoalSumQueryTest {
    /**
     * One millilitre in the amount unit that Measurement and GoalSumQuery use, so every expected
     * value reads as ml times ML.
     */
    private static final long ML = 1000000L;
    private static final DateTime DAY = new DateTime(2024, 5, 1, 0, 0);

    /**
     * A null gram passes no weight record at all, rather than a record of zero grams; the last
     * test relies on this to build a goal without a weight.
     */
    private static Measurement goal(Measurement stored, UnitType unit, Integer age, Integer gram, ActivityLevel level,
                                    int celsius, boolean pregnant, boolean nursing) {
        return new GoalSumQuery(DAY, stored, unit, age,
                gram == null ? null : new WeightRecord(DAY.getMillis(), gram, null),
                new LifestyleRecord(DAY.getMillis(), level), new WeatherRecord(DAY, celsius),
                new Pregnancy(DAY.getMillis(), pregnant), new Nursing(DAY.getMillis(), nursing)).build();
    }

    /**
     * Fixes 70 kg, inactive and 20 degrees, which the other tests show add no lifestyle and no
     * weather amount, so the returned sum is the weight-and-age part alone.
     */
    private static long weightAndAge(Integer age, boolean pregnant, boolean nursing) {
        return goal(null, UnitType.METRIC, age, 70000, ActivityLevel.INACTIVE, 20, pregnant, nursing).getSumAmount();
    }

    @Test
    public void weightAndAgePartFollowsTheAgeBandsAndPregnancyOrNursing() {
        // 70 kg, 4/5 drunk: 40, 35, 30, 25 ml per kg by age; without an age 35
        assertEquals(2240 * ML, weightAndAge(30, false, false));
        // Each pair crosses one band edge: 30 and 31, 54 and 55, 65 and 66. At 31, 70 kg × 35 ml =
        // 2450 ml, and four fifths of that is 1960 ml.
        assertEquals(1960 * ML, weightAndAge(31, false, false));
        assertEquals(1960 * ML, weightAndAge(54, false, false));
        assertEquals(1680 * ML, weightAndAge(55, false, false));
        assertEquals(1680 * ML, weightAndAge(65, false, false));
        // At 66 and over, 70 × 25 = 1750 ml, and four fifths of that is 1400 ml.
        assertEquals(1400 * ML, weightAndAge(66, false, false));
        assertEquals(1960 * ML, weightAndAge(null, false, false));
        // pregnant or nursing: a fifth more
        assertEquals(2690 * ML, weightAndAge(30, true, false));
        // 2240 × 6/5 is 2688 ml, which is expected as 2690, so rounding to 10 ml applies.
        // Pregnancy alone and nursing alone give the same amount.
        assertEquals(2690 * ML, weightAndAge(30, false, true));
    }

    @Test
    public void lifestyleAndWeatherAddTheirShareOfTheWeightAndAgePart() {
        // Very active at 35 degrees, which lies above the 25 to 34 band checked below, so weather
        // takes its larger share.
        Measurement g = goal(null, UnitType.METRIC, 30, 70000, ActivityLevel.VERY_ACTIVE, 35, false, false);
        assertEquals(2240 * ML, (long) g.getWeightAndAgeAmount());
        assertEquals(1120 * ML, (long) g.getLifestyleAmount());
        // 30 % of 2240 is 672 ml, rounded to 670.
        assertEquals(670 * ML, (long) g.getWeatherAmount());
        assertEquals(4030 * ML, (long) g.getSumAmount());
        // 380 and 760 ml fit 17 % and 34 % of 2240 (380.8 and 761.6), rounded to 10 ml.
        assertEquals(380 * ML, GoalSumQuery.lifestyleAmount(2240 * ML, ActivityLevel.NORMAL, UnitType.METRIC));
        assertEquals(760 * ML, GoalSumQuery.lifestyleAmount(2240 * ML, ActivityLevel.ACTIVE, UnitType.METRIC));
        assertEquals(0, GoalSumQuery.lifestyleAmount(2240 * ML, ActivityLevel.INACTIVE, UnitType.METRIC));
        // 25 to 34 degrees warm, below 25 nothing
        assertEquals(340 * ML, GoalSumQuery.weatherAmount(2240 * ML, 25, UnitType.METRIC));
        // Both ends of the band give 15 % of 2240, which is 336 ml rounded to 340.
        assertEquals(340 * ML, GoalSumQuery.weatherAmount(2240 * ML, 34, UnitType.METRIC));
        assertEquals(0, GoalSumQuery.weatherAmount(2240 * ML, 24, UnitType.METRIC));
        assertEquals(0, GoalSumQuery.weatherAmount(2240 * ML, 0, UnitType.METRIC));
    }

    @Test
    public void staticPartsAndSumKeepTheirStoredAmounts() {
        // Parts marked static in the stored Measurement are kept as stored instead of being worked
        // out again.
        Measurement stored = new Measurement();
        stored.setWeightAndAgeAmount(2000 * ML);
        stored.setWeightAndAgeIsStatic(true);
        stored.setWeatherAmount(100 * ML);
        stored.setWeatherIsStatic(true);
        // lifestyle is worked out from the fixed weight-and-age part, the fixed weather stays
        Measurement g = goal(stored, UnitType.METRIC, 30, 90000, ActivityLevel.ACTIVE, 40, false, false);
        // 90 kg at 30 would give 90 × 40 × 4/5 = 2880 ml, but the static 2000 ml stays.
        assertEquals(2000 * ML, (long) g.getWeightAndAgeAmount());
        // 34 % of the fixed 2000 ml is 680 ml.
        assertEquals(680 * ML, (long) g.getLifestyleAmount());
        assertEquals(100 * ML, (long) g.getWeatherAmount());
        // 2000 + 680 + 100 = 2780 ml.
        assertEquals(2780 * ML, (long) g.getSumAmount());
        // a fixed sum overrides the parts' sum
        stored.setSumAmount(2500 * ML);
        stored.setSumAmountIsStatic(true);
        // The same stored object is reused, so its parts stay static too; only the sum is checked.
        assertEquals(2500 * ML, (long) goal(stored, UnitType.METRIC, 30, 90000, ActivityLevel.ACTIVE, 40, false, false).getSumAmount());
    }

    @Test
    public void usAmountsAreWholeFluidOuncesAndNoWeightSplitsTheDefaultGoal() {
        Measurement us = goal(null, UnitType.US, 30, 70000, ActivityLevel.ACTIVE, 20, false, false);
        // 2240 ml = 75.7 fl oz -> 76; a third of it -> 26
        assertEquals(Math.round(76 * GoalSumQuery.NL_PER_FL_OZ), (long) us.getWeightAndAgeAmount());
        // Lifestyle in US units is also a whole number of fluid ounces, converted to the amount
        // unit with NL_PER_FL_OZ.
        assertEquals(Math.round(26 * GoalSumQuery.NL_PER_FL_OZ), (long) us.getLifestyleAmount());
        // without a weight the parts add up to the default goal whatever the level
        for (ActivityLevel level : ActivityLevel.values()) {
            assertEquals(2000 * ML, (long) goal(null, UnitType.METRIC, 30, null, level, 20, false, false).getSumAmount());
        }
    }
}
