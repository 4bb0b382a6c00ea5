package U2;

import android.content.Context;

import app.callback.ListenerAdapter;

/**
 * State of one licence check of a gated screen: state 0 none, 1 running, 2 allowed, 3 refused,
 * 4 error; reason is the licensing answer (256 licensed, 561 not licensed, 291 retry, 6 error).
 */
public final class LicenseState
{
    public int state = 0;
    public int reason = 0;
    public ListenerAdapter callback;
    public final f5.d_2 checker;

    public LicenseState( Context context )
    {
        checker = new f5.d_2( context, new f5.f_2() );
    }
}
