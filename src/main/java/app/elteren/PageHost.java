package app.elteren;

/**
 * What the goal calculator's age and weight pages ask of the activity that hosts them
 * (ElteRenActivity): the age in years, the weight in grams and the unit it is shown in (a
 * UnitType value).
 */
public interface PageHost extends ElteRenHost
{
    int getAge();

    void setAge( int age );

    int getWeight();

    void setWeight( int weight );

    int getWeightUnit();

    void setWeightUnit( int unit );

    /** The age page's name for showNextPage. */
    default void goToNextPage()
    {
        showNextPage();
    }
}
