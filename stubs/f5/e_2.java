package f5;

import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Stand-in for the Play Licensing Library's (LVL) LicenseValidator (obfuscated f5.e_2): takes the
 * licensing service's answer for one check, gives it to the policy and tells the callback.
 */
public class e_2
{
    public final f_2 policy;
    public final W5.d_2 deviceLimiter;
    public final LicenseCheckerCallback callback;
    public final int nonce;
    public final String packageName;
    public final String versionCode;

    public e_2( f_2 policy, W5.d_2 deviceLimiter, LicenseCheckerCallback callback, int nonce,
            String packageName, String versionCode )
    {
        this.policy = policy;
        this.deviceLimiter = deviceLimiter;
        this.callback = callback;
        this.nonce = nonce;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    /** verify(responseCode): the service's answer (0 LICENSED, 1 NOT_LICENSED, else an error). */
    public void a( int responseCode )
    {
        if ( responseCode == 0 ) {
            policy.b( f_2.LICENSED );
            callback.allow( f_2.LICENSED );
        } else if ( responseCode == 1 ) {
            policy.b( f_2.NOT_LICENSED );
            callback.dontAllow( f_2.NOT_LICENSED );
        } else {
            policy.b( f_2.RETRY );
            if ( policy.a() ) {
                callback.allow( f_2.RETRY );
            } else {
                callback.dontAllow( f_2.RETRY );
            }
        }
    }
}
