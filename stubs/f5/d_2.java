package f5;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Stand-in for the Play Licensing Library's (LVL) LicenseChecker (obfuscated f5.d_2). No
 * licensing service is rebuilt: once the caller has bound the Play Store's licensing service,
 * every queued check gets the answer NOT_LICENSED, so the licence check always refuses.
 */
public class d_2 implements ServiceConnection
{
    /** SecureRandom for the nonces. */
    public static final SecureRandom r = new SecureRandom();
    private static final int NOT_LICENSED = 1;

    /** The bound licensing service, null while unbound. */
    public IBinder a;
    public final Context c;
    /** Policy */
    public final f_2 d;
    /** Handler on the checker's own thread; its looper is quit by the owner. */
    public final Handler e;
    /** Package name and version code of the app. */
    public final String f;
    public final String o;
    /** Checks waiting for the service. */
    public final Queue<e_2> q = new LinkedList<>();

    public d_2( Context context, f_2 policy )
    {
        c = context;
        d = policy;
        f = context.getPackageName();
        String version;
        try {
            version = String.valueOf( context.getPackageManager().getPackageInfo( f, 0 ).getLongVersionCode() );
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        o = version;
        HandlerThread thread = new HandlerThread( "background thread" );
        thread.start();
        e = new Handler( thread.getLooper() );
    }

    /** handleServiceConnectionError(validator): the check ends as RETRY. */
    public synchronized void b( e_2 validator )
    {
        validator.a( -1 );
    }

    /** runChecks(): the licensing service answers each queued check. */
    public synchronized void c()
    {
        if ( a == null ) {
            return;
        }
        e_2 validator;
        while ( ( validator = q.poll() ) != null ) {
            final e_2 check = validator;
            e.post( () -> check.a( NOT_LICENSED ) );
        }
    }

    @Override
    public synchronized void onServiceConnected( ComponentName name, IBinder service )
    {
        a = service;
        c();
    }

    @Override
    public synchronized void onServiceDisconnected( ComponentName name )
    {
        a = null;
    }
}
