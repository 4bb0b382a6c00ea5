package app.elteren;

import app.units.UnitType;

/**
 * The goal calculator's page calls as the age and weight pages name them; ElteRenActivity drives
 * its pages as ElteRenPage, whose calls lead here. The two pages name some calls differently: the
 * first name of each pair leads to the second when a page implements that.
 */
public interface PageLifecycle extends ElteRenPage
{
    /** The page has settled after it was shown. */
    void onPageSettled();

    default void onPageSelected()
    {
    }

    default void onNextPressed()
    {
        onNextRequested();
    }

    default void onNextRequested()
    {
    }

    default void validatePage()
    {
        onValidate();
    }

    default void onValidate()
    {
    }

    default void onCustomGoalSelected( int goal, int unit )
    {
        onRangeChanged( goal, unit );
    }

    default void onRangeChanged( int goal, int unit )
    {
    }

    @Override
    default void onPageShown()
    {
        onPageSelected();
    }

    @Override
    default void onNext()
    {
        onNextPressed();
    }

    @Override
    default void onPrevious()
    {
        validatePage();
    }

    @Override
    default void onReset()
    {
        onPageSettled();
    }

    @Override
    default void onValueSelected( int amount, UnitType unit )
    {
        onCustomGoalSelected( amount, unit.value );
    }
}
