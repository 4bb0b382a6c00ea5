package sale;

/**
 * Constants of the one-shot sale screen.
 */
public final class SaleConstants
{
    public static final int DEFAULT_VALUE = 0;
}
