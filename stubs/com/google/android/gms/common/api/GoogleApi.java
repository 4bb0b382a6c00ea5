/*
 * Stand-in for play-services-base (not served here): the client of one Play services API.
 */
package com.google.android.gms.common.api;

public class GoogleApi
{
    private final GoogleApiClient client = new GoogleApiClient();

    public GoogleApiClient asGoogleApiClient()
    {
        return client;
    }
}
