package partner.connection;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.coroutines.MultiplexHandler;
import app.dates.DateKeys;
import app.intake.tasks.DatabaseResultCallback;
import app.runnables.SwitchRunnable;

import callbacks.DialogListenerHolder;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import listeners.SessionListener;
import listeners.SessionMapListener;


/**
 * One partner sync run of a day: reads the user's settings, initialises the partner connections,
 * asks each one whether it needs resolution and for its drinks of the day, reads the pending
 * partner deletes and the day's drinks, then merges both sides on a background thread
 * (MultiplexHandler) and reports to the DataCallback on the main thread.
 * <p>
 * Steps run on the main thread; each one ends by calling the next (start, persist, proceed,
 * nextPendingKey, onPendingLoaded, ...). cancel() stops a run; a stopped run reports nothing.
 */
public final class SyncSession
{
    public boolean running = false;
    public boolean stopped = false;
    public boolean failed = false;
    /**
     * False during the first pass over the pending deletes, true during the second one (after the
     * first server round trip).
     */
    public boolean loaded = false;
    /**
     * True while the pending partner deletes of the first pass are read: they go into
     * state.cacheMap, the second pass into state.extraMap.
     */
    public boolean receivedOldData = false;

    public SyncState state;
    public Timer timer;
    /**
     * Partner ids whose failed deletes are still to be read.
     */
    public ArrayDeque pendingKeys = new ArrayDeque();
    /**
     * Connections of the current step that have not answered yet.
     */
    public int pendingAnswers = 0;

    public AuthStateHandler authListener;

    public DatabaseReference profileRef;
    public SyncResultCallback profileCallback;

    public Query timestampRegistration;
    public SyncResultCallback timestampCallback;
    public Query countRegistration;
    public SyncResultCallback countCallback;
    public Query intakeRegistration;
    public SyncResultCallback intakeCallback;

    public DatabaseReference writeRef;
    public SessionMapListener writeListener;
    public DatabaseResultCallback retryCallback;

    public DatabaseReference pendingRef;
    public DialogListenerHolder pendingListener;
    public SyncResultCallback pendingCallback;

    public DatabaseReference entriesRef;
    public SessionListener entriesListener;
    public SyncResultCallback entriesCallback;

    public HandlerThread mergeThread;

    /**
     * Starts a run over the given providers for the day of dayMillis. tag is handed back to the
     * callback (the partner id of a single-partner run, else null). A running session is not
     * started twice.
     */
    public void start( Context activity, List providers, long dayMillis, Object tag, DataCallback callback )
    {
        if ( running )
        {
            return;
        }
        running = true;
        stopped = false;
        failed = false;
        loaded = false;
        receivedOldData = false;
        pendingKeys = new ArrayDeque();
        pendingAnswers = 0;

        HashMap options = new HashMap();
        if ( providers != null )
        {
            for ( Object o : providers )
            {
                PartnerSyncProvider provider = (PartnerSyncProvider) o;
                PartnerConnection connection = android.support.v4.media.session.a_2.g( activity, provider.getUniqueId() );
                if ( connection != null )
                {
                    options.put( provider.getUniqueId(), connection );
                }
            }
        }
        state = new SyncState( activity, dayMillis, tag, options, callback );

        if ( options.isEmpty() )
        {
            // nothing to merge: the reminders are scheduled as after a merge
            MultiplexHandler.scheduleReminders( activity );
            finish();
            return;
        }

        authListener = new AuthStateHandler( this );
        FirebaseAuth.getInstance().addAuthStateListener( authListener );
    }

    /**
     * Stops the run: nothing more is read, written or reported.
     */
    public void cancel()
    {
        stopped = true;
        running = false;
        release();
    }

    /**
     * Settings and the day are known: the connections are initialised.
     */
    public void onProfileLoaded()
    {
        removeAuthListener();
        pendingAnswers = state.options.size();
        for ( Object o : state.options.values() )
        {
            ( (PartnerConnection) o ).initialize( new SyncCompleteHandler( this, 1 ) );
        }
    }

    /**
     * One connection finished initialising; when all have, each is asked whether it needs
     * resolution. The next step runs after the answering connection's callback returned (a
     * connection may answer from within its own listener loop, which the next step would change).
     */
    public void start()
    {
        if ( stopped || --pendingAnswers > 0 )
        {
            return;
        }
        pendingAnswers = state.options.size();
        new Handler( Looper.getMainLooper() ).post( () ->
        {
            for ( Object o : state.options.values() )
            {
                ( (PartnerConnection) o ).needsResolution( new SyncCompleteHandler( this, 1 ) );
            }
        } );
    }

    /**
     * One connection answered the resolution check; when all have, each is asked for its drinks
     * of the day (after the answering callback returned, as in start()).
     */
    public void persist()
    {
        if ( stopped || --pendingAnswers > 0 )
        {
            return;
        }
        pendingAnswers = state.options.size();
        new Handler( Looper.getMainLooper() ).post( () ->
        {
            for ( Object o : state.options.values() )
            {
                ( (PartnerConnection) o ).requestDrinksOfDay( state.reminderTime, new SyncCompleteHandler( this, 1 ) );
            }
        } );
    }

    /**
     * Runs a pass over the pending partner deletes once every connection delivered its drinks:
     * first before the server round trip (loaded false), then once more after it.
     */
    public void proceed()
    {
        clearTimer();
        if ( stopped || state.listsByKey.size() < state.options.size() )
        {
            return;
        }
        receivedOldData = !loaded;
        pendingKeys = new ArrayDeque( state.options.keySet() );
        nextPendingKey();
    }

    /**
     * Reads the failed deletes of the next partner (SyncCompleteHandler mode 2 pops the key), and
     * when none is left the pending deletes of the day (mode 3).
     */
    public void nextPendingKey()
    {
        clearTimer();
        if ( stopped )
        {
            return;
        }
        requestToken( new SyncCompleteHandler( this, pendingKeys.isEmpty() ? 3 : 2 ) );
    }

    /**
     * Asks the server for the user's token, the round trip after which data counts as current.
     */
    public void requestToken( SyncCompleteHandler listener )
    {
        FirebaseUser user = state.user;
        user.getIdToken( false ).addOnCompleteListener( listener );
    }

    public void beginUpdate()
    {
        clearTimer();
    }

    /**
     * The failed deletes of one partner are stored; the next partner follows.
     */
    public void endUpdate()
    {
        if ( writeRef != null && writeListener != null )
        {
            writeRef.removeEventListener( writeListener );
            writeListener = null;
        }
        nextPendingKey();
    }

    public void onFailed()
    {
        fail();
    }

    /**
     * Removes the listener a failed round trip left on the pending deletes.
     */
    public void cancelPending()
    {
        if ( pendingRef != null && pendingListener != null )
        {
            pendingRef.removeEventListener( pendingListener );
        }
        pendingListener = null;
    }

    /**
     * The day's drinks are read: the day's target, the goal count and the day total follow.
     */
    public static void onPendingLoaded( SyncSession session )
    {
        session.clearTimer();
        if ( session.stopped )
        {
            return;
        }
        if ( session.entriesRef != null && session.entriesListener != null )
        {
            session.entriesRef.removeEventListener( session.entriesListener );
            session.entriesListener = null;
        }
        FirebaseUser user = session.state.user;
        session.timestampRegistration = android.support.v4.media.session.a_2.b( user ).child( "trgt-i" )
                .orderByKey().endAt( DateKeys.toKey( session.state.reminderTime.start ) ).limitToLast( 1 );
        session.timestampCallback = new SyncResultCallback( session, 1 );
        session.timestampRegistration.addListenerForSingleValueEvent( session.timestampCallback );
    }

    public static void onTimestampReady( SyncSession session )
    {
        if ( session.stopped )
        {
            return;
        }
        session.countRegistration = android.support.v4.media.session.a_2.b( session.state.user )
                .child( "prf" ).child( "flg" ).child( "totalGoalsReachedForAchievement" );
        session.countCallback = new SyncResultCallback( session, 2 );
        session.countRegistration.addValueEventListener( session.countCallback );
    }

    public static void onCountReady( SyncSession session )
    {
        if ( session.stopped )
        {
            return;
        }
        session.intakeRegistration = android.support.v4.media.session.a_2.b( session.state.user )
                .child( "drnk-i" ).child( DateKeys.toKey( session.state.reminderTime.start ) );
        session.intakeCallback = new SyncResultCallback( session, 3 );
        session.intakeRegistration.addValueEventListener( session.intakeCallback );
    }

    /**
     * Everything is read: the merge runs on a background thread, as it calls the partners'
     * blocking write methods.
     */
    public static void onLastTimeReady( SyncSession session )
    {
        if ( session.stopped )
        {
            return;
        }
        session.mergeThread = new HandlerThread( "PartnerSync" );
        session.mergeThread.start();
        MultiplexHandler handler = new MultiplexHandler( session, session.mergeThread.getLooper(), 3 );
        handler.sendMessage( Message.obtain( handler, 3, session.state ) );
    }

    /**
     * The run took too long: it fails.
     */
    public static void handleTimeout( SyncSession session )
    {
        session.fail();
    }

    public static void handleRetry( SyncSession session )
    {
        session.proceed();
    }

    /**
     * The day's drinks stayed unconfirmed for a second: the run goes on with what the listener
     * delivered.
     */
    public static void handleFinish( SyncSession session )
    {
        onPendingLoaded( session );
    }

    /**
     * The run is done (also when there was nothing to sync): the callback gets the partner ids
     * and those recorded in state.syncedIds, on the main thread.
     */
    public void finish()
    {
        running = false;
        if ( stopped )
        {
            return;
        }
        // The merge ends on its own thread: listeners and connections are released on the main
        // thread, before the callback runs.
        Handler main = new Handler( Looper.getMainLooper() );
        main.post( this::release );
        main.post( new SwitchRunnable( this, 9 ) );
    }

    /**
     * The run failed: it ends and reports like a finished one.
     */
    public void fail()
    {
        failed = true;
        finish();
    }

    /**
     * The day's goal the run follows changed (state.remoteValue): a run that goes on uses it.
     */
    public static void notifyChanged( SyncSession session )
    {
        if ( !session.stopped )
        {
            session.state.timestamp = session.state.remoteValue;
        }
    }

    /**
     * A listener of the run was cancelled: the run fails.
     */
    public void onSyncCancelled()
    {
        fail();
    }

    public void clearTimer()
    {
        if ( timer != null )
        {
            timer.cancel();
            timer = null;
        }
    }

    private void removeAuthListener()
    {
        if ( authListener != null )
        {
            FirebaseAuth.getInstance().removeAuthStateListener( authListener );
            authListener = null;
        }
    }

    private void release()
    {
        clearTimer();
        removeAuthListener();
        cancelPending();
        if ( writeRef != null && writeListener != null )
        {
            writeRef.removeEventListener( writeListener );
        }
        if ( entriesRef != null && entriesListener != null )
        {
            entriesRef.removeEventListener( entriesListener );
        }
        if ( countRegistration != null && countCallback != null )
        {
            countRegistration.removeEventListener( countCallback );
        }
        if ( intakeRegistration != null && intakeCallback != null )
        {
            intakeRegistration.removeEventListener( intakeCallback );
        }
        if ( mergeThread != null )
        {
            mergeThread.quitSafely();
            mergeThread = null;
        }
        if ( state != null && state.options != null )
        {
            for ( Object o : state.options.values() )
            {
                ( (PartnerConnection) o ).destroy();
            }
        }
    }
}
