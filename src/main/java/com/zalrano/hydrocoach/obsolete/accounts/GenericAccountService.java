/*
 * Deprecated bound service that builds a GenericAccountAuthenticator in onCreate and returns that
 * authenticator's binder from onBind, so binding depends on onCreate having run first; creation
 * and destruction are only logged.
 */
package com.zalrano.hydrocoach.obsolete.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

@Deprecated
public class GenericAccountService extends Service{
    private static final String TAG = "GenericAccountService";
    private GenericAccountAuthenticator authenticator;

    @Override
    public void onCreate(){
        Log.i(TAG, "Service created");
        authenticator = new GenericAccountAuthenticator(this);
    }

    @Override
    public void onDestroy(){
        Log.i(TAG, "Service destroyed");
    }

    @Override
    public IBinder onBind(Intent intent){
        return authenticator.getIBinder();
    }
}
