package app.elteren;

/**
 * What an EditTextUnitSwitcher holds: an age (years, no unit to switch) or a weight (grams, shown
 * in kg or lb).
 */
public final class SwitcherUnit
{
    public static final int AGE = 1;
    public static final int WEIGHT = 2;

    private SwitcherUnit()
    {
    }
}
