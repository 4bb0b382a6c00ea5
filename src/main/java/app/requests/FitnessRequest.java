package app.requests;

import n4.AuthOptions;

/**
 * A request for the Google Fit options that a signed-in account must hold.
 */
public final class FitnessRequest
{
    public final AuthOptions options;

    public FitnessRequest( AuthOptions options )
    {
        this.options = options;
    }
}
