package app.elteren;

/**
 * Limits of the value typed into an EditTextUnitSwitcher, in the shown unit: one pair for metric
 * (kg, or the age) and one for imperial (lb), with the messages for a missing, too large and too
 * small value. A page gives its switcher two: hard limits (errors) and softer ones (warnings).
 */
public class WeightRange
{
    /** The unit (a UnitType value) whose limits apply while the switcher shows no unit. */
    public int unit;
    public int maxMetric;
    public int maxImperial;
    public int minMetric;
    public int minImperial;
    public String noInputMessage;
    public String tooMuchMessage;
    public String tooLessMessage;
    /** A too large (too small) value is pointed out only on submit, not while typing. */
    public boolean tooMuchOnSubmit;
    public boolean tooLessOnSubmit;

    public WeightRange setTooMuchMessage( String message, boolean onSubmit )
    {
        tooMuchMessage = message;
        tooMuchOnSubmit = onSubmit;
        return this;
    }

    public WeightRange setTooLessMessage( String message, boolean onSubmit )
    {
        tooLessMessage = message;
        tooLessOnSubmit = onSubmit;
        return this;
    }

    /** Whether value (shown in unit, 2 imperial) keeps these limits. */
    public boolean contains( long value, int unit )
    {
        return unit == 2 ? value >= minImperial && value <= maxImperial : value >= minMetric && value <= maxMetric;
    }

    /**
     * The message for value in unit, or null when it keeps the limits; value -1 is nothing typed.
     * While typing, a message kept for the submit is not given.
     */
    public String messageFor( long value, int unit, boolean submitting )
    {
        if ( value == -1 ) {
            return noInputMessage;
        }
        if ( value > ( unit == 2 ? maxImperial : maxMetric ) ) {
            return submitting || !tooMuchOnSubmit ? tooMuchMessage : null;
        }
        if ( value < ( unit == 2 ? minImperial : minMetric ) ) {
            return submitting || !tooLessOnSubmit ? tooLessMessage : null;
        }
        return null;
    }
}
