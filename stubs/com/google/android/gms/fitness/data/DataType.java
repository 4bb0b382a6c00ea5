/*
 * Stand-in for Google Fit (play-services-fitness), not served here: the data types the app uses.
 * H = hydration, a0 = aggregate hydration, E = weight, X = aggregate weight summary; each with
 * the read and write scope of its group.
 */
package com.google.android.gms.fitness.data;

import com.google.android.gms.common.api.Scope;

public final class DataType
{
    public static final DataType H = new DataType( "com.google.hydration", "nutrition" );
    public static final DataType a0 = new DataType( "com.google.hydration", "nutrition" );
    public static final DataType E = new DataType( "com.google.weight", "body" );
    public static final DataType X = new DataType( "com.google.weight.summary", "body" );

    public final String name;
    private final String scopeGroup;

    private DataType( String name, String scopeGroup )
    {
        this.name = name;
        this.scopeGroup = scopeGroup;
    }

    /**
     * accessType 0 = read, 1 = write.
     */
    public Scope scope( int accessType )
    {
        return new Scope( "https://www.googleapis.com/auth/fitness." + scopeGroup + ( accessType == 1 ? ".write" : ".read" ) );
    }
}
