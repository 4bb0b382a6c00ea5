/*
 * Firebase value listener whose mode picks which piece of a SyncSession's data one read fills.
 * Mode 0 and the default turn each child of the snapshot into a DrinkEntry keyed by its child key.
 * Modes 1 to 3 store a single timestamp, count or intake value, and mode 4 loads the profile and
 * derives the reminder day range. Each branch writes into session.state and then calls the
 * session's matching next step, and a cancelled read in any mode fails the session.
 */
package partner.connection;

import com.google.firebase.database.Query;

import com.google.firebase.auth.FirebaseUser;

import android.text.TextUtils;

import app.handler.DayRangeFactory;


import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeTotal;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import P5.b_2;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.core.utilities.encoding.CustomClassMapper;

import app.dates.DateKeys;


import java.util.Iterator;


import c6.q_2;
import c6.m_2;

import org.joda.time.DateTime;

import app.mapper.ConnectionMapper;

import app.util.AmountComparator;

public final class SyncResultCallback implements ValueEventListener {
    /**
     * The modes are 0 for pending entries, 1 for timestamp, 2 for count, 3 for last intake and 4
     * for profile; any other value, such as the 5 from SyncCompleteHandler, fills the entries or
     * altEntries list.
     */
    public final int mode;
    public final SyncSession manager;

    public SyncResultCallback(SyncSession manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        switch (this.mode) {
            case 0: {
                b_2 view = ((P5.c_2) snapshot).b();
                SyncSession session;
                while (true) {
                    // view.b is read again on each pass but holds one iterator, so the loop walks
                    // the children once. session is assigned inside the loop, so it is set even
                    // when there are no children.
                    Iterator it = view.b;
                    boolean hasNext = it.hasNext();
                    session = this.manager;
                    if (!hasNext) break;
                    q_2 childEntry = (q_2) it.next();
                    DatabaseReference child = view.c.getRef().child(childEntry.a.a);
                    Object value = m_2.b(childEntry.b).a.getValue();
                    DrinkEntry entry = CustomClassMapper.convertToCustomClass(value, DrinkEntry.class);
                    // A child is skipped when conversion gives null, the amount is null or the key
                    // is empty; kept entries carry the child key as their id through withId.
                    if (entry != null && entry.getAmount() != null && !TextUtils.isEmpty(child.getKey())) {
                        session.state.pending.add(entry.withId(child.getKey()));
                    }
                }
                SyncSession.onPendingLoaded(session);
                return;
            }

            case 1: {
                b_2 view = ((P5.c_2) snapshot).b();
                DataSnapshot item = (DataSnapshot) AmountComparator.findEntry(view);
                SyncSession session = this.manager;
                // When findEntry finds nothing, the timestamp is stored as null rather than left
                // at its earlier value.
                Long val = item != null ? item.getValue(Long.class) : null;
                session.state.timestamp = val;
                SyncSession.onTimestampReady(session);
                return;
            }

            case 2: {
                SyncSession session = this.manager;
                Query ref = session.countRegistration;
                if (ref != null) {
                    // The listener is detached from the stored query before reading, so later
                    // changes to that query do not rerun this step.
                    ref.removeEventListener(this);
                }
                // A missing value gives a null count, which is stored as it is.
                Integer countVal = snapshot.getValue(Integer.class);
                session.state.count = countVal;
                SyncSession.onCountReady(session);
                return;
            }

            case 3: {
                SyncSession session = this.manager;
                Query ref = session.intakeRegistration;
                if (ref != null) {
                    ref.removeEventListener(this);
                }
                IntakeTotal totalIntake = null;
                if (snapshot.exists()) {
                    DatabaseReference drinkRef = snapshot.getRef();
                    // The value counts only when the snapshot exists, sits directly under a
                    // "drnk-i" parent, has a key that parses as a date key and has a value that
                    // reads as a Long; otherwise null goes to getTotalIntakeNlSafely.
                    if (drinkRef.getParent() != null && TextUtils.equals(drinkRef.getParent().getKey(), "drnk-i")) {
                        DateTime sanitizedTime = DateKeys.fromKey(drinkRef.getKey());
                        Long dbValue = snapshot.getValue(Long.class);
                        if (sanitizedTime != null && dbValue != null) {
                            // The IntakeTotal pairs the parsed date in epoch milliseconds with the
                            // stored Long.
                            totalIntake = new IntakeTotal(sanitizedTime.getMillis(), dbValue);
                        }
                    }
                }
                session.state.lastTime = IntakeTotal.getTotalIntakeNlSafely(totalIntake);
                SyncSession.onLastTimeReady(session);
                return;
            }

            case 4: {
                SyncSession session = this.manager;
                Query ref = session.profileRef;
                if (ref != null) {
                    ref.removeEventListener(this);
                }
                UserData profile = ConnectionMapper.readProfile(snapshot);
                session.state.settings = profile;
                SyncState state = session.state;
                DateTime startDate = state.startTime;
                // Without settings there is no reminder range; otherwise DayRangeFactory builds
                // the range from the profile's reminder and the run's start time.
                state.reminderTime = state.settings == null ? null : DayRangeFactory.forDate(state.settings.getReminder(), startDate);
                // State is updated before the stopped check, so a stopped session still holds the
                // loaded profile.
                session.clearTimer();

                if (session.stopped) {
                    return;
                }
                SyncState inner = session.state;
                // A missing profile or a missing reminder range fails the session; only when both
                // are present does the sync go on to onProfileLoaded.
                if (inner.settings == null) {
                    session.fail();
                } else if (inner.reminderTime == null) {
                    session.fail();
                } else {
                    session.onProfileLoaded();
                }
                return;
            }

            default: {
                SyncSession session = this.manager;
                // Before the session is marked loaded, the children go into entries; after that
                // they go into altEntries.
                if (session.loaded) {
                    b_2 view = ((P5.c_2) snapshot).b();
                    while (true) {
                        Iterator it = view.b;
                        if (!it.hasNext()) break;
                        q_2 childEntry = (q_2) it.next();
                        DatabaseReference child = view.c.getRef().child(childEntry.a.a);
                        Object value = m_2.b(childEntry.b).a.getValue();
                        DrinkEntry entry = CustomClassMapper.convertToCustomClass(value, DrinkEntry.class);
                        if (entry != null && entry.getAmount() != null && !TextUtils.isEmpty(child.getKey())) {
                            session.state.altEntries.add(entry.withId(child.getKey()));
                        }
                    }
                } else {
                    b_2 view = ((P5.c_2) snapshot).b();
                    while (true) {
                        Iterator it = view.b;
                        if (!it.hasNext()) break;
                        q_2 childEntry = (q_2) it.next();
                        DatabaseReference child = view.c.getRef().child(childEntry.a.a);
                        Object value = m_2.b(childEntry.b).a.getValue();
                        DrinkEntry entry = CustomClassMapper.convertToCustomClass(value, DrinkEntry.class);
                        if (entry != null && entry.getAmount() != null && !TextUtils.isEmpty(child.getKey())) {
                            session.state.entries.add(entry.withId(child.getKey()));
                        }
                    }
                }
                // Whichever list was filled, the next step runs user.getIdToken. Its
                // completion goes to SyncCompleteHandler mode 4, which is that class's default
                // branch.
                session.clearTimer();
                if (!session.stopped) {
                    FirebaseUser user = session.state.user;
                    // Passing false to getIdToken does not force a token refresh.
                    user.getIdToken(false).addOnCompleteListener(new SyncCompleteHandler(session, 4));
                }
                return;
            }
        }
    }

    @Override
    public final void onCancelled(DatabaseError databaseError) {
        // Every mode treats a cancelled read the same way and fails the session.
        switch (this.mode) {
            case 0:
                this.manager.fail();
                break;
            case 1:
                this.manager.fail();
                break;
            case 2:
                this.manager.fail();
                break;
            case 3:
                this.manager.fail();
                break;
            case 4:
                this.manager.fail();
                break;
            default:
                this.manager.fail();
                break;
        }
    }
}
