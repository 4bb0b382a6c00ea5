/*
 * Stand-in for play-services-base (not served here): a client connection to Play services.
 * Nothing on this device connects.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient
{
    public boolean isConnected()
    {
        return false;
    }
}
