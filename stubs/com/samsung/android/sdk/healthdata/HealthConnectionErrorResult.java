/*
 * Stand-in for the Samsung Health Data SDK (com.samsung.android.sdk.healthdata), not served
 * here: the reason a HealthDataStore could not connect. The only error this device gives is
 * PLATFORM_NOT_INSTALLED; resolve() opens the store page of the Samsung Health app.
 */
package com.samsung.android.sdk.healthdata;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class HealthConnectionErrorResult
{
    public static final int CONNECTION_FAILURE = 1;
    public static final int PLATFORM_NOT_INSTALLED = 2;
    public static final int OLD_VERSION_SDK = 3;
    public static final int OLD_VERSION_PLATFORM = 4;
    public static final int TIMEOUT = 5;
    public static final int PLATFORM_DISABLED = 6;
    public static final int USER_PASSWORD_NEEDED = 7;
    public static final int PLATFORM_SIGNATURE_FAILURE = 8;
    public static final int USER_AGREEMENT_NEEDED = 9;

    static final String PLATFORM_PACKAGE = "com.sec.android.app.shealth";

    private final int errorCode;
    private final boolean resolution;

    public HealthConnectionErrorResult( int errorCode, boolean resolution )
    {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public boolean hasResolution()
    {
        return resolution;
    }

    /**
     * Opens the Samsung Health app page of the store; throws ActivityNotFoundException when no
     * store is there.
     */
    public void resolve( Activity activity )
    {
        activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + PLATFORM_PACKAGE ) ) );
    }
}
