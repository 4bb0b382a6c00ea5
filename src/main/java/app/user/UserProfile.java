package app.user;

import org.joda.time.DateTime;

/**
 * When the user started: the day of the first child a listener hears of (SwitchHandler kind 7),
 * null until it is known or when the load was cancelled.
 */
public final class UserProfile
{
    public DateTime startDate;
    public boolean loadCancelled = false;

    public static void onLoadCancelled( UserProfile profile )
    {
        profile.loadCancelled = true;
    }
}
