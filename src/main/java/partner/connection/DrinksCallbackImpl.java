package partner.connection;

import java.util.List;

/**
 * Turns the outcome of a partner's day read into a DrinksCallback result.
 */
public interface DrinksCallbackImpl
{
    void onDrinksLoaded( List drinks, DrinksCallback callback );

    void onDrinksLoadFailed( Exception e, DrinksCallback callback );
}
