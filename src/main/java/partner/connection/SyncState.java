/*
 * Mutable per-run record shared by a SyncSession and its callbacks. The fixed inputs (start time,
 * tag, options, callback and context) are set once here, the callbacks fill in the results as each
 * read finishes, and pending is replaced on every reload.
 */
package partner.connection;

import com.google.firebase.auth.FirebaseUser;

import android.content.Context;

import app.handler.DayRange;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;

public final class SyncState {
    public final ArrayList altEntries;
    /**
     * Not final because each reload of the day's entries assigns a fresh list.
     */
    public ArrayList pending;
    public final HashMap cacheMap;

    public final Object tag;
    public final ArrayList entries;
    public final DateTime startTime;
    public final HashMap options;
    public final ArrayList syncedIds;

    public final HashMap listsByKey;
    public final HashMap extraMap;

    /**
     * Keeps only the application context, and only weakly, so get may return null once the context
     * has been collected.
     */
    public final WeakReference contextRef;

    public UserData settings;
    public DayRange reminderTime;
    public DataCallback callback;
    public long lastTime = 0L;
    /**
     * count and timestamp stay null until their reads finish, and they may stay null when the
     * database holds no value.
     */
    public Integer count = null;
    public Long timestamp = null;
    /**
     * The day's goal as a child listener of the run follows it (SwitchHandler), null when none.
     */
    public Long remoteValue = null;
    public FirebaseUser user;

    public SyncState(Context context, long startTimeMs, Object tag, HashMap options, DataCallback callback) {
        this.contextRef = new WeakReference(context.getApplicationContext());
        this.startTime = new DateTime(startTimeMs);
        this.tag = tag;
        this.options = options;
        this.callback = callback;
        this.syncedIds = new ArrayList();
        new ArrayList();
        this.listsByKey = new HashMap();
        this.extraMap = new HashMap();
        this.entries = new ArrayList();
        this.cacheMap = new HashMap();
        this.altEntries = new ArrayList();
        this.pending = new ArrayList();
    }
}
