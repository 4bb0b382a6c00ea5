package app.elteren;

import app.units.UnitType;

/**
 * One page of the goal calculator, as ElteRenActivity drives it.
 */
public interface ElteRenPage
{
    /** A custom goal amount (ml or fl oz, in unit) was chosen on CustomGoalActivity. */
    void onValueSelected( int amount, UnitType unit );

    /** The user went back to this page. */
    void onPrevious();

    /** The Next button was pressed while this page is shown. */
    void onNext();

    /** The shown page has settled (ElteRenActivity shows pages without animation). */
    void onReset();

    /** The page became the shown one. */
    void onPageShown();
}
