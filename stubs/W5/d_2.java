package W5;

/**
 * Stand-in for the Play Licensing Library's (LVL) NullDeviceLimiter (obfuscated W5.d_2, built with
 * kind 14): every device is allowed.
 */
public final class d_2
{
    public final int kind;

    public d_2( int kind )
    {
        this.kind = kind;
    }

    /** isDeviceAllowed(userId): Policy.LICENSED */
    public int a( String userId )
    {
        return 256;
    }
}
