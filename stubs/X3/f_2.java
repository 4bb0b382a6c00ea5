package X3;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

/**
 * Stand-in for Play services' version constant (obfuscated X3.f_2): the Play services version the
 * app was built against (the served play-services-basement value).
 */
public final class f_2
{
    /** GOOGLE_PLAY_SERVICES_VERSION_CODE */
    public static final int a = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
}
