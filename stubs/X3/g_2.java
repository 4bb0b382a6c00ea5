package X3;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for Play services' flag of a cancelled "Play services unavailable" notification
 * (obfuscated X3.g_2; GooglePlayServicesUtilLight.sCanceledAvailabilityNotification).
 */
public final class g_2
{
    public static final AtomicBoolean a = new AtomicBoolean();
}
