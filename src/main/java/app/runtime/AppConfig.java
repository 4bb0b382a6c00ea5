package app.runtime;

import android.os.Handler;
import android.support.v4.media.session.a_2;
import android.os.Looper;
import android.util.Log;

import app.database.DatabaseClient;
import app.dates.DateKeys;
import app.mapper.ConnectionMapper;
import app.paths.PathBuilder;
import app.util.AmountComparator;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.core.utilities.encoding.CustomClassMapper;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.EntryFlags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

/**
 * The hub of the signed-in user's data. It loads the user's nodes from the database into one
 * IntakeTracker, keeps them current through listeners, and tells the registered Listeners when
 * the data are ready, reloaded or changed. Everything runs on the main thread (the database calls
 * back there); the timers only post back to it.
 */
public final class AppConfig implements FirebaseAuth.AuthStateListener
{
    private static final String TAG = AmountComparator.makeLogTag( "AppConfig" );

    /**
     * How long the data stay loaded after the last listener has gone (a screen change registers
     * the next screen within this time).
     */
    private static final long FLUSH_DELAY_MILLIS = 10000L;

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_RELOADING = 3;
    private static final String[] STATE_NAMES = { "IDLE", "LOADING", "READY", "RELOADING" };

    /**
     * The nodes loaded for the user; the day-keyed ones hold their entry for today.
     */
    private static final String[] DAY_NODES = { "trgt", "wgt", "lfstl", "wtr", "prgnc", "nrsg" };

    private static AppConfig instance;

    private final FirebaseApp app;
    private final Handler handler = new Handler( Looper.getMainLooper() );
    private final LinkedHashMap<String, Listener> listeners = new LinkedHashMap<>();
    private IntakeTracker tracker = new IntakeTracker();
    private int state = STATE_IDLE;
    private boolean loadedOnce;
    /**
     * A load finished since the data were last dropped (a later load is a reload: onReset).
     */
    private boolean everLoaded;
    private boolean connected = true;
    private boolean authListening;
    private String dayKey;
    private final HashSet<String> pending = new HashSet<>();
    private final HashMap<String, Object> profileValues = new HashMap<>();
    private final ArrayList<Object[]> attached = new ArrayList<>();
    private int generation;
    private Timer dayTimer;
    private Timer flushTimer;

    private AppConfig( FirebaseApp app )
    {
        this.app = app;
        DatabaseClient.getInfo().getConnectedRef().addValueEventListener( new ValueEventListener()
        {
            @Override
            public void onDataChange( DataSnapshot snapshot )
            {
                connected = !Boolean.FALSE.equals( snapshot.getValue( Boolean.class ) );
            }

            @Override
            public void onCancelled( DatabaseError error )
            {
            }
        } );
    }

    /**
     * The instance of the running app; a new app (e.g. the next test) gets a new one.
     */
    private static synchronized AppConfig get()
    {
        FirebaseApp current = FirebaseApp.getInstance();
        if ( instance == null || instance.app != current ) {
            if ( instance != null ) {
                instance.cancelDayCheck();
                instance.cancelFlush();
            }
            instance = new AppConfig( current );
        }
        return instance;
    }

    // region static API

    /**
     * The data holder of the signed-in user; empty until loaded, never null.
     */
    public static IntakeTracker getTracker()
    {
        return get().tracker;
    }

    /**
     * Adds a listener under its name (a listener under the same name is replaced) and loads the
     * user's data if they are not loaded. A listener that comes while the data are ready is told
     * so at once (posted).
     */
    public static void register( final String name, final Listener listener )
    {
        final AppConfig config = get();
        config.listeners.put( name, listener );
        config.cancelFlush();
        if ( config.state == STATE_IDLE ) {
            config.start();
        } else if ( config.state == STATE_READY ) {
            config.handler.post( new Runnable()
            {
                @Override
                public void run()
                {
                    if ( config.listeners.get( name ) == listener && config.state == STATE_READY ) {
                        listener.onComplete();
                    }
                }
            } );
        }
    }

    public static void unregister( String name )
    {
        AppConfig config = get();
        config.listeners.remove( name );
        if ( config.listeners.isEmpty() && config.state != STATE_IDLE ) {
            config.cancelFlush();
            config.flushTimer = new Timer( "AppConfig.flush", true );
            config.flushTimer.schedule( new DelayedPostTask( config, 2 ), FLUSH_DELAY_MILLIS );
        }
    }

    /**
     * Unregisters and, when no one else listens, drops the loaded data at once, so that the next
     * screen loads them afresh.
     */
    public static void release( String name )
    {
        AppConfig config = get();
        config.listeners.remove( name );
        if ( config.listeners.isEmpty() ) {
            config.flush();
        }
    }

    /**
     * All of the signed-in user's nodes are loaded and no reload runs.
     */
    public static boolean isReady()
    {
        return get().state == STATE_READY;
    }

    /**
     * The user's data were loaded (they may be reloading now).
     */
    public static boolean isInitialized()
    {
        AppConfig config = get();
        return config.loadedOnce && ( config.state == STATE_READY || config.state == STATE_RELOADING );
    }

    public static boolean isBusy()
    {
        int state = get().state;
        return state == STATE_LOADING || state == STATE_RELOADING;
    }

    /**
     * The user went through the setup: a profile is stored.
     */
    public static boolean isIntroCompleted()
    {
        UserData userData = getTracker().userData;
        return userData != null && userData.getProfile() != null;
    }

    /**
     * A daily target is stored for today or an earlier day.
     */
    public static boolean hasGoal()
    {
        return getTracker().intakeLog != null;
    }

    /**
     * True while the database is offline: then value listeners may never answer, so the callers
     * use child listeners and time-outs.
     */
    public static boolean useChildListeners()
    {
        return !get().connected;
    }

    public static boolean isInTeam()
    {
        return EntryFlags.getUseTeamSafely( getTracker().getFlags() );
    }

    public static String getStateName()
    {
        return STATE_NAMES[ get().state ];
    }

    /**
     * Reads the day-bound nodes again (a new day began).
     */
    public static void requestReload()
    {
        AppConfig config = get();
        if ( config.state != STATE_IDLE ) {
            config.reload();
        }
    }

    // endregion

    // region instance work (DelayedPostTask kinds 0 to 2 call refresh, reload and flush)

    /**
     * The day check: reloads when the day the data are for is over.
     */
    public void refresh()
    {
        if ( state != STATE_IDLE && !DateKeys.toKey( new DateTime() ).equals( dayKey ) ) {
            reload();
        } else {
            scheduleDayCheck();
        }
    }

    /**
     * Attaches the listeners again for the signed-in user and today; listeners hear onReset once
     * all is loaded.
     */
    public void reload()
    {
        attach( FirebaseAuth.getInstance().f );
    }

    /**
     * Drops the database listeners and the data when no one listens any more.
     */
    public void flush()
    {
        if ( !listeners.isEmpty() ) {
            return;
        }
        cancelFlush();
        cancelDayCheck();
        detach();
        if ( authListening ) {
            FirebaseAuth.getInstance().removeAuthStateListener( this );
            authListening = false;
        }
        tracker = new IntakeTracker();
        state = STATE_IDLE;
        loadedOnce = false;
        everLoaded = false;
    }

    @Override
    public void onAuthStateChanged( FirebaseAuth auth )
    {
        FirebaseUser user = auth.f;
        String uid = user == null ? null : user.getUid();
        if ( state == STATE_IDLE || AmountComparator.areEqual( uid, tracker.userId ) ) {
            return;
        }
        for ( Listener listener : new ArrayList<>( listeners.values() ) ) {
            listener.onChange( user );
        }
        attach( user );
    }

    // endregion

    private void start()
    {
        if ( !authListening ) {
            authListening = true;
            FirebaseAuth.getInstance().addAuthStateListener( this );
        }
        attach( FirebaseAuth.getInstance().f );
    }

    private void attach( FirebaseUser user )
    {
        detach();
        String uid = user == null ? null : user.getUid();
        if ( !AmountComparator.areEqual( uid, tracker.userId ) ) {
            tracker = new IntakeTracker();
            loadedOnce = false;
        }
        tracker.syncClient = user;
        tracker.userId = uid;
        dayKey = DateKeys.toKey( new DateTime() );
        state = loadedOnce ? STATE_RELOADING : STATE_LOADING;
        scheduleDayCheck();
        pending.clear();
        if ( user == null ) {
            // No one is signed in: there is nothing to load.
            handler.post( new Runnable()
            {
                @Override
                public void run()
                {
                    if ( tracker.userId == null && pending.isEmpty() && state != STATE_READY && state != STATE_IDLE ) {
                        finishLoading();
                    }
                }
            } );
            return;
        }
        DatabaseReference userRef = a_2.b( user );

        // prf: a child listener keeps userData and tells which part changed; the single value
        // event after the children's events of the same pass marks it loaded.
        profileValues.clear();
        pending.add( "prf" );
        ChildEventListener profileListener = new ChildEventListener()
        {
            @Override
            public void onChildAdded( DataSnapshot snapshot, String previousChildName )
            {
                onProfileChild( snapshot, snapshot.getValue() );
            }

            @Override
            public void onChildChanged( DataSnapshot snapshot, String previousChildName )
            {
                onProfileChild( snapshot, snapshot.getValue() );
            }

            @Override
            public void onChildRemoved( DataSnapshot snapshot )
            {
                onProfileChild( snapshot, null );
            }

            @Override
            public void onChildMoved( DataSnapshot snapshot, String previousChildName )
            {
            }

            @Override
            public void onCancelled( DatabaseError error )
            {
                onLoadCancelled( error );
            }
        };
        Query profileRef = userRef.child( "prf" );
        profileRef.addChildEventListener( profileListener );
        attached.add( new Object[]{ profileRef, profileListener } );
        listenOnce( profileRef, "prf" );

        for ( String node : DAY_NODES ) {
            listen( PathBuilder.forDay( new DateTime(), userRef.child( node ) ), node );
        }
        listen( userRef.child( "drnk" ).child( dayKey ), "drnk" );
        listen( userRef.child( "cps" ), "cps" );
    }

    private void listenOnce( Query query, final String node )
    {
        final int attachedGeneration = generation;
        ValueEventListener listener = new ValueEventListener()
        {
            @Override
            public void onDataChange( DataSnapshot snapshot )
            {
                if ( attachedGeneration == generation && pending.remove( node ) && pending.isEmpty() ) {
                    finishLoading();
                }
            }

            @Override
            public void onCancelled( DatabaseError error )
            {
                onLoadCancelled( error );
            }
        };
        query.addListenerForSingleValueEvent( listener );
        attached.add( new Object[]{ query, listener } );
    }

    private void listen( Query query, final String node )
    {
        pending.add( node );
        ValueEventListener listener = new ValueEventListener()
        {
            @Override
            public void onDataChange( DataSnapshot snapshot )
            {
                onNode( node, snapshot );
            }

            @Override
            public void onCancelled( DatabaseError error )
            {
                onLoadCancelled( error );
            }
        };
        query.addValueEventListener( listener );
        attached.add( new Object[]{ query, listener } );
    }

    private void detach()
    {
        generation++;
        for ( Object[] pair : attached ) {
            Query query = (Query) pair[ 0 ];
            if ( pair[ 1 ] instanceof ValueEventListener ) {
                query.removeEventListener( (ValueEventListener) pair[ 1 ] );
            } else {
                query.removeEventListener( (ChildEventListener) pair[ 1 ] );
            }
        }
        attached.clear();
        pending.clear();
    }

    private void onProfileChild( DataSnapshot snapshot, Object value )
    {
        if ( value == null ) {
            profileValues.remove( snapshot.getKey() );
        } else {
            profileValues.put( snapshot.getKey(), value );
        }
        tracker.userData = profileValues.isEmpty() ? null : CustomClassMapper.convertToCustomClass( new HashMap<>( profileValues ), UserData.class );
        notifyChanged( snapshot );
    }

    private void onNode( String node, DataSnapshot snapshot )
    {
        switch ( node ) {
            case "trgt":
                tracker.intakeLog = ConnectionMapper.toMeasurement( snapshot );
                break;
            case "wgt":
                tracker.settings = ConnectionMapper.toWeight( snapshot );
                break;
            case "lfstl":
                tracker.appFlags = ConnectionMapper.toLifestyle( snapshot );
                break;
            case "wtr":
                tracker.preferences = ConnectionMapper.toWeather( snapshot );
                break;
            case "prgnc":
                tracker.profileConfig = ConnectionMapper.toPregnancy( snapshot );
                break;
            case "nrsg":
                tracker.notificationPrefs = ConnectionMapper.toNursing( snapshot );
                break;
            case "drnk": {
                HashMap entries = new HashMap();
                for ( DataSnapshot child : snapshot.getChildren() ) {
                    DrinkEntry entry = child.getValue( DrinkEntry.class );
                    if ( entry != null ) {
                        entries.put( child.getKey(), entry.withId( child.getKey() ) );
                    }
                }
                synchronized ( tracker.entriesLock ) {
                    tracker.intakeEntries = entries;
                    tracker.recalculateTotals();
                }
                break;
            }
            default: {
                HashMap cupSizes = new HashMap();
                for ( DataSnapshot child : snapshot.getChildren() ) {
                    CupSize cupSize = child.getValue( CupSize.class );
                    if ( cupSize != null ) {
                        cupSizes.put( child.getKey(), cupSize.withId( child.getKey() ) );
                    }
                }
                synchronized ( tracker.reminderLock ) {
                    tracker.reminderEntries = cupSizes;
                }
                break;
            }
        }
        if ( pending.remove( node ) ) {
            if ( pending.isEmpty() ) {
                finishLoading();
            }
            return;
        }
        notifyChanged( snapshot );
    }

    private void finishLoading()
    {
        boolean reloaded = everLoaded;
        loadedOnce = true;
        everLoaded = true;
        state = STATE_READY;
        for ( Listener listener : new ArrayList<>( listeners.values() ) ) {
            if ( state != STATE_READY ) {
                return;
            }
            if ( reloaded ) {
                listener.onReset();
            } else {
                listener.onComplete();
            }
        }
    }

    /**
     * A change after loading: told to the listeners with the changed node's snapshot.
     */
    private void notifyChanged( DataSnapshot snapshot )
    {
        if ( state != STATE_READY ) {
            return;
        }
        for ( Listener listener : new ArrayList<>( listeners.values() ) ) {
            listener.onMessage( (P5.c_2) snapshot );
        }
    }

    private void onLoadCancelled( DatabaseError error )
    {
        Log.e( TAG, "loading the user's data was cancelled: " + error );
        for ( Listener listener : new ArrayList<>( listeners.values() ) ) {
            listener.onDataUpdate( tracker.syncClient );
        }
    }

    /**
     * At the next day's start the day-bound nodes move on (DelayedPostTask kind 0 -> refresh).
     */
    private void scheduleDayCheck()
    {
        cancelDayCheck();
        dayTimer = new Timer( "AppConfig.day", true );
        long delay = new DateTime().plusDays( 1 ).withTimeAtStartOfDay().getMillis() - System.currentTimeMillis();
        dayTimer.schedule( new DelayedPostTask( this, 0 ), Math.max( 1000L, delay ) );
    }

    private void cancelDayCheck()
    {
        if ( dayTimer != null ) {
            dayTimer.cancel();
            dayTimer = null;
        }
    }

    private void cancelFlush()
    {
        if ( flushTimer != null ) {
            flushTimer.cancel();
            flushTimer = null;
        }
    }
}
