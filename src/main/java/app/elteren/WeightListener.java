package app.elteren;

/**
 * What an EditTextUnitSwitcher reports to its page. Amounts are in the switcher's stored unit
 * (years, or grams for a weight), units are UnitType values (-1 for none). The age page and the
 * weight page name the same callbacks differently; the switcher calls the first name of each
 * pair, which leads to the other one when a page implements that.
 */
public interface WeightListener
{
    /** The field took the focus: typing starts. */
    default void onInputStarted()
    {
        onFadeIn();
    }

    default void onFadeIn()
    {
    }

    /** The user picked the other unit. */
    void onUnitChanged( int unit );

    /** A submitted amount was taken. */
    default void onAmountChanged( int amount, int unit )
    {
        onValueChanged( amount, unit );
    }

    default void onValueChanged( int amount, int unit )
    {
    }

    /** A submitted amount lies outside the warning limits (it is taken all the same). */
    default void onAmountWarning( int amount, int unit )
    {
        onStepChanged( amount, unit );
    }

    default void onStepChanged( int amount, int unit )
    {
    }

    /** A submitted value was refused; amount is the typed value, -1 when nothing is typed. */
    default void onAmountError( int amount, int unit )
    {
        onValueSubmitted( amount, unit );
    }

    default void onValueSubmitted( int amount, int unit )
    {
    }

    /** The user emptied the field. */
    default void onAmountCleared( int amount, int unit )
    {
        onIntervalChanged( amount, unit );
    }

    default void onIntervalChanged( int amount, int unit )
    {
    }

    /** A submitted amount passed the checks: the page takes it and moves on. */
    default void onAmountEntered( int amount, int unit )
    {
        onValueEntered( amount, unit );
    }

    default void onValueEntered( int amount, int unit )
    {
    }

    /** The text changed (typed, or shown again by refresh). */
    default void onInputChanged()
    {
        saveEnteredValue();
    }

    default void saveEnteredValue()
    {
    }
}
