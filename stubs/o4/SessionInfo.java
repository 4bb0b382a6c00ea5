/*
 * Stand-in for Google Fit (play-services-fitness), not served here: Session (its time span).
 */
package o4;

public final class SessionInfo
{
    public long startTime;
    public long endTime;
}
