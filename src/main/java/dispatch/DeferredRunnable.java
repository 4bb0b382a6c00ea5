package dispatch;

import java.util.HashMap;

import partner.connection.SyncSession;
import partner.connection.TimeoutTask;

/**
 * Kind 1: on the main thread, ends the wait for one partner's failed deletes (TimeoutTask): the
 * map the live listener filled is stored for that partner and the session goes on.
 */
public final class DeferredRunnable implements Runnable
{
    public final Object owner;
    public final String key;
    public final HashMap results;
    public final int kind;

    public DeferredRunnable( Object owner, String key, HashMap results, int kind )
    {
        this.owner = owner;
        this.key = key;
        this.results = results;
        this.kind = kind;
    }

    @Override
    public void run()
    {
        SyncSession session = ( (TimeoutTask) owner ).manager;
        if ( session.stopped )
        {
            return;
        }
        if ( session.receivedOldData )
        {
            session.state.cacheMap.put( key, results );
        }
        else
        {
            session.state.extraMap.put( key, results );
        }
        session.endUpdate();
    }
}
