/*
 * Stand-in for Google Fit (play-services-fitness), not served here: Application (the package a
 * data source belongs to).
 */
package o4;

public final class PackageSource
{
    public static final PackageSource GMS = new PackageSource( "com.google.android.gms" );

    public final String packageName;

    public PackageSource( String packageName )
    {
        this.packageName = packageName;
    }
}
