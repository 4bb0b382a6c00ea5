/*
 * Stand-in for play-services-base (not served here): the name of a Play services API.
 */
package com.google.android.gms.common.api;

public final class Api
{
    public final String name;

    public Api( String name )
    {
        this.name = name;
    }
}
