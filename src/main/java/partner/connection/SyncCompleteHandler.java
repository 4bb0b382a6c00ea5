/*
 * Collects several SyncSession callbacks in one class, and mode chooses the onComplete branch. A
 * true partner sync result records the connection id before persisting, a loaded list is filed by
 * key before proceeding, and a finished init starts the session. Each task completion stores
 * session.failed. It then reads a reference once on success, or on failure attaches a lasting
 * listener plus a one-second timer task. The default branch marks the session loaded the first
 * time and reloads the day's pending entries on later completions.
 */
package partner.connection;

import com.google.firebase.auth.FirebaseUser;

import app.intake.tasks.DatabaseResultCallback;

import callbacks.DialogListenerHolder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.database.DatabaseReference;

import app.dates.DateKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import listeners.SessionListener;
import listeners.SessionMapListener;

import org.joda.time.DateTime;

import app.drinks.DrinkRepository;

public final class SyncCompleteHandler implements NoResolutionCallback, InitListener, OnCompleteListener, DrinksCallback {
    /**
     * Picks the onComplete branch: 2 and 3 have their own cases, and every other value, such as
     * the 4 that SyncResultCallback creates, takes the default.
     */
    public final int mode;
    public final SyncSession manager;

    public SyncCompleteHandler(SyncSession manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final void onPartnerSyncResult(PartnerConnection connection, boolean result) {
        SyncSession mgr = this.manager;
        // Persist runs for both outcomes; only a true result adds the id.
        if (result) {
            String id = connection.getInfo().getUniqueId();
            mgr.state.syncedIds.add(id);
        }
        mgr.persist();
    }

    @Override
    public final void onEntriesLoaded(String str, ArrayList entries) {
        SyncSession mgr = this.manager;
        // A repeated key replaces the earlier list, and the put comes before proceed so that the
        // next step finds it.
        mgr.state.listsByKey.put(str, entries);
        mgr.proceed();
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.mode) {
            case 2: {
                SyncSession session2 = this.manager;
                session2.failed = !task.isSuccessful();
                // The key is popped before the stopped check, so even a stopped session consumes
                // one key per completion; the key becomes the last path segment.
                String drinkId = (String) session2.pendingKeys.pop();
                session2.clearTimer();
                if (!session2.stopped) {
                    HashMap holder = new HashMap();
                    FirebaseUser user = session2.state.user;
                    DateTime date = session2.state.reminderTime.start;
                    // The path is a_2.b for the user, then "con-drnk-del-fail", then the date key
                    // of the reminder day's start, then the popped id.
                    DatabaseReference ref = android.support.v4.media.session.a_2.b(user).child("con-drnk-del-fail")
                            .child(DateKeys.toKey(date)).child(drinkId);
                    session2.writeRef = ref;
                    if (!session2.failed) {
                        ref.addListenerForSingleValueEvent(session2.retryCallback = new DatabaseResultCallback(session2, holder, drinkId, 2));
                    } else {
                        // After a failed task, keep listening and schedule a timeout task after one second
                        session2.writeListener = new SessionMapListener(session2, holder, 7, false);
                        // Cancelling first leaves only the new task on the session's timer,
                        // because Timer.cancel drops tasks that have not yet run.
                        if (session2.timer != null) {
                            session2.timer.cancel();
                        }
                        session2.timer = new Timer();
                        session2.timer.schedule(new TimeoutTask(session2, drinkId, holder), 1000L);
                        session2.writeRef.addValueEventListener(session2.writeListener);
                    }
                }
                break;
            }
            case 3: {
                SyncSession session3 = this.manager;
                session3.failed = !task.isSuccessful();
                session3.clearTimer();
                if (!session3.stopped) {
                    SyncState state = session3.state;
                    FirebaseUser user = state.user;
                    DateTime date = state.reminderTime.start;
                    // Works like case 2 but on the whole day under "con-drnk-del-pen", with no
                    // key. A successful read goes to SyncResultCallback mode 5, which is its
                    // default branch.
                    DatabaseReference ref = session3.pendingRef = android.support.v4.media.session.a_2.b(user).child("con-drnk-del-pen")
                            .child(DateKeys.toKey(date));
                    if (session3.failed) {
                        // After a failed task, keep listening and schedule a timeout task after one second
                        session3.pendingListener = new DialogListenerHolder(session3, 13);
                        // The DelayedPost mode 2 scheduled below posts SwitchRunnable code 12 one
                        // second later.
                        Timer timer = session3.timer;
                        if (timer != null) {
                            timer.cancel();
                        }
                        (session3.timer = new Timer()).schedule(new DelayedPost(session3, 2), 1000L);
                        session3.pendingRef.addValueEventListener(session3.pendingListener);
                    } else {
                        ref.addListenerForSingleValueEvent(session3.pendingCallback = new SyncResultCallback(session3, 5));
                    }
                }
                break;
            }
            default: {
                SyncSession session = this.manager;
                session.failed = !task.isSuccessful();
                // Only the first completion marks the session loaded and proceeds; later ones
                // reload the pending entries.
                if (!session.loaded) {
                    session.loaded = true;
                    session.proceed();
                } else {
                    session.clearTimer();
                    if (!session.stopped) {
                        // A fresh list keeps a reload from appending to an earlier read's pending
                        // entries.
                        session.state.pending = new ArrayList();
                        SyncState state = session.state;
                        DatabaseReference ref = session.entriesRef = DrinkRepository.getDayReference(state.user, state.reminderTime.start);
                        if (session.failed) {
                            // After a failed task, keep listening and schedule a timeout task after one second
                            session.entriesListener = new SessionListener(session, 17);
                            // The DelayedPost mode 3 scheduled below falls to its default case and
                            // posts SwitchRunnable code 13.
                            Timer timer = session.timer;
                            if (timer != null) {
                                timer.cancel();
                            }
                            (session.timer = new Timer()).schedule(new DelayedPost(session, 3), 1000L);
                            session.entriesRef.addValueEventListener(session.entriesListener);
                        } else {
                            // Mode 0 fills state.pending and then calls onPendingLoaded.
                            ref.addListenerForSingleValueEvent(session.entriesCallback = new SyncResultCallback(session, 0));
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onInitFinished(PartnerConnection conn, boolean result ) {
        // Both arguments are ignored; every finished init starts the session.
        this.manager.start();
    }
}
