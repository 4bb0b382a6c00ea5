package partner.connection;

import java.util.ArrayList;

/**
 * Receives the partner drinks of one day. entries is null when the partner gave none (not
 * supported, not enabled, no permission or failed).
 */
public interface DrinksCallback
{
    void onEntriesLoaded( String partnerId, ArrayList entries );
}
