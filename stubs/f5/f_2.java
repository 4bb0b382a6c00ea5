package f5;

/**
 * Stand-in for the Play Licensing Library's (LVL) Policy (obfuscated; the field LicenseChecker.d):
 * it remembers the last server answer and allows access only after a LICENSED one, which the
 * licensing service's stand-in never gives.
 */
public class f_2
{
    public static final int LICENSED = 256;
    public static final int NOT_LICENSED = 561;
    public static final int RETRY = 291;

    public int lastResponse = RETRY;
    /** The licensing URL the server sent with its answer; none here. */
    public String g;

    /** processServerResponse(response) */
    public void b( int response )
    {
        lastResponse = response;
    }

    /** allowAccess() */
    public boolean a()
    {
        return lastResponse == LICENSED;
    }
}
