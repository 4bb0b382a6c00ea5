package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Connectivity changes while the promo code screen is open (kind 0): the screen checks the
 * connection again.
 */
public final class ConnectivityReceiver extends BroadcastReceiver
{
    public final Object target;
    public final int kind;

    public ConnectivityReceiver( Object target, int kind )
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        if ( kind == 0 && ( (PromoCodeFragment) target ).getActivity() != null )
        {
            ( (PromoCodeFragment) target ).refreshConnection();
        }
    }
}
