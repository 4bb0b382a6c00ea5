package app.goal;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.LifestyleRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Nursing;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Pregnancy;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;

import app.model.ActivityLevel;
import app.model.TemperatureCategory;
import app.units.UnitType;

import org.joda.time.DateTime;

/**
 * Works out a day's water goal (nanoliters) from its inputs, the way the older target utilities
 * did: the weight-and-age part comes from the body weight (more per kilogram for younger people,
 * more while pregnant or nursing, less the share of water that food brings); the lifestyle and the weather part are the share that the
 * activity level and the temperature add on top of it; the sum is the three parts. A part (or the
 * sum) that the user fixed in the given goal keeps its stored amount. Metric amounts are rounded
 * to 10 ml, US amounts to whole fluid ounces.
 * The factors are not in the code base; the values below are chosen (NORMAL's 1.17 is the split
 * the older DailyTarget used for its default goal; the per-kilogram amounts are the whole day's
 * water, of which FOOD_WATER_FACTOR is drunk).
 */
public class GoalSumQuery
{
    public static final long NL_PER_ML = 1000000L;
    public static final double NL_PER_FL_OZ = 2.9573529E07;
    public static final float PREGNANT_OR_NURSING_FACTOR = 1.2f;
    public static final float FOOD_WATER_FACTOR = 0.8f;

    public DateTime day;
    public Measurement goal;
    public UnitType unit;
    public Integer age;
    public WeightRecord weight;
    public LifestyleRecord lifestyle;
    public WeatherRecord weather;
    public Pregnancy pregnancy;
    public Nursing nursing;

    public GoalSumQuery( DateTime day, Measurement goal, UnitType unit, Integer age, WeightRecord weight,
                         LifestyleRecord lifestyle, WeatherRecord weather, Pregnancy pregnancy, Nursing nursing )
    {
        this.day = day;
        this.goal = copy( goal );
        this.unit = unit;
        this.age = age;
        this.weight = weight;
        this.lifestyle = lifestyle;
        this.weather = weather;
        this.pregnancy = pregnancy;
        this.nursing = nursing;
    }

    /** For a goal worked out from a profile alone (the goal calculator): unit and age come from it. */
    public GoalSumQuery( DateTime day, UserProfile profile, WeightRecord weight, LifestyleRecord lifestyle,
                         WeatherRecord weather )
    {
        this( day, null, UserProfile.getUnitTypeSafely( profile ), UserProfile.getAgeSafely( profile ), weight,
                lifestyle, weather, null, null );
    }

    public Measurement build()
    {
        UnitType unitType = unit == null ? UnitType.METRIC : unit;
        ActivityLevel level = LifestyleRecord.getLifestyleCategorySafely( lifestyle );
        int celsius = WeatherRecord.getCelsiusSafely( weather );
        Measurement result = copy( goal );
        if ( day != null )
        {
            result.withDay( day );
        }

        long weightAndAge;
        if ( goal.getWeightAndAgeIsStatic() && goal.getWeightAndAgeAmount() != null )
        {
            weightAndAge = goal.getWeightAndAgeAmount();
        }
        else
        {
            weightAndAge = weightAndAgeAmount( WeightRecord.getWeightSafely( weight ), age,
                    Pregnancy.getPregnantSafely( pregnancy ) || Nursing.getNursingSafely( nursing ), level, unitType );
        }
        long lifestyleAmount = goal.getLifestyleIsStatic() && goal.getLifestyleAmount() != null
                ? goal.getLifestyleAmount()
                : lifestyleAmount( weightAndAge, level, unitType );
        long weatherAmount = goal.getWeatherIsStatic() && goal.getWeatherAmount() != null
                ? goal.getWeatherAmount()
                : weatherAmount( weightAndAge, celsius, unitType );

        result.setWeightAndAgeAmount( weightAndAge );
        result.setLifestyleAmount( lifestyleAmount );
        result.setWeatherAmount( weatherAmount );
        if ( !goal.getSumAmountIsStatic() || goal.getSumAmount() == null )
        {
            result.setSumAmount( weightAndAge + lifestyleAmount + weatherAmount );
        }
        return result;
    }

    /**
     * Without a weight the default goal of the unit is split back by the lifestyle factor, as the
     * older code did for a missing weight.
     */
    public static long weightAndAgeAmount( Integer gram, Integer age, boolean pregnantOrNursing, ActivityLevel level,
                                           UnitType unit )
    {
        if ( gram == null || gram <= 0 )
        {
            return round( Measurement.getDefaultDailyTarget( unit ) / lifestyleFactor( level ), unit );
        }
        double amount = mlPerKg( age ) * gram / 1000.0 * NL_PER_ML;
        if ( pregnantOrNursing )
        {
            amount = amount * PREGNANT_OR_NURSING_FACTOR;
        }
        amount = amount * FOOD_WATER_FACTOR;
        return round( amount, unit );
    }

    public static long lifestyleAmount( long weightAndAgeAmount, ActivityLevel level, UnitType unit )
    {
        return round( weightAndAgeAmount * lifestyleFactor( level ) - weightAndAgeAmount, unit );
    }

    public static long weatherAmount( long weightAndAgeAmount, int celsius, UnitType unit )
    {
        return round( weightAndAgeAmount * weatherFactor( celsius ) - weightAndAgeAmount, unit );
    }

    public static int mlPerKg( Integer age )
    {
        if ( age == null )
        {
            return 35;
        }
        return age <= 30 ? 40 : age <= 54 ? 35 : age <= 65 ? 30 : 25;
    }

    public static double lifestyleFactor( ActivityLevel level )
    {
        if ( level == ActivityLevel.INACTIVE )
        {
            return 1.0;
        }
        if ( level == ActivityLevel.ACTIVE )
        {
            return 1.34;
        }
        if ( level == ActivityLevel.VERY_ACTIVE )
        {
            return 1.5;
        }
        return 1.17;
    }

    /** Hot and warm weather add to the goal; 20 degrees Celsius (NORMAL) is the reference. */
    public static double weatherFactor( int celsius )
    {
        TemperatureCategory category = TemperatureCategory.fromCelsius( celsius );
        return category == TemperatureCategory.HOT ? 1.3 : category == TemperatureCategory.WARM ? 1.15 : 1.0;
    }

    public static long round( double nanoliters, UnitType unit )
    {
        if ( unit == UnitType.US )
        {
            return Math.round( Math.round( nanoliters / NL_PER_FL_OZ ) * NL_PER_FL_OZ );
        }
        return Math.round( nanoliters / ( 10 * NL_PER_ML ) ) * 10 * NL_PER_ML;
    }

    private static Measurement copy( Measurement goal )
    {
        Measurement copy = new Measurement();
        if ( goal != null )
        {
            copy.setDay( goal.getDay() );
            copy.setSumAmount( goal.getSumAmount() );
            copy.setSumAmountIsStatic( goal.getSumAmountIsStatic() );
            copy.setWeightAndAgeAmount( goal.getWeightAndAgeAmount() );
            copy.setWeightAndAgeIsStatic( goal.getWeightAndAgeIsStatic() );
            copy.setLifestyleAmount( goal.getLifestyleAmount() );
            copy.setLifestyleIsStatic( goal.getLifestyleIsStatic() );
            copy.setWeatherAmount( goal.getWeatherAmount() );
            copy.setWeatherIsStatic( goal.getWeatherIsStatic() );
        }
        return copy;
    }
}
