package app.intake.tasks;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeTotal;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;
import com.zalrano.hydrocoach.ui.NavigationActivity;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;
import com.zalrano.hydrocoach.ui.pref.DeleteDataActivity;
import com.google.firebase.auth.FirebaseAuth;

import app.model.ActivityLevel;
import app.events.AnalyticsBundle;
import app.events.EventHelper;
import P5.b_2;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.core.utilities.encoding.CustomClassMapper;
import app.dates.DateKeys;
import app.database.DatabaseClient;
import app.tornezo.TorneZo;
import f3.ActionListener;
import app.prefs.AppPreferences;
import c6.q_2;
import c6.m_2;
import partner.connection.SyncSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

import org.joda.time.base.BaseDateTime;

/**
 * One listener class serves several one-shot reads. 'kind' picks the branch in both callbacks and
 * decides how owner, extra and ref must be cast. A wrong pairing fails with a ClassCastException.
 */
public final class DatabaseResultCallback implements ValueEventListener {
    public final int kind;
    public final Object owner;
    public final Object extra;
    public final Object ref;

    /**
     * Kind 3: owner is the TorneZo, extra the timeout Timer and ref the reference being read.
     */
    public DatabaseResultCallback(TorneZo owner, Timer timer, DatabaseReference databaseReference) {

        this.kind = 3;

        this.owner = owner;
        this.extra = timer;
        this.ref = databaseReference;
    }

    public DatabaseResultCallback(Object owner, Object obj, Object extra, int kind) {

        this.kind = kind;

        this.owner = owner;
        this.ref = obj;
        this.extra = extra;
    }

    /**
     * This constructor takes its arguments in a different order: timer goes to extra, the
     * reference to ref and obj to owner.
     */
    public DatabaseResultCallback(Timer timer, DatabaseReference databaseReference, Object obj, int kind) {

        this.kind = kind;

        this.extra = timer;
        this.ref = databaseReference;
        this.owner = obj;
    }

    private void ignoreError(DatabaseError databaseError) {
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {

        switch (this.kind) {
            // Kinds 6, 7, 5 and 4 write a default only when nothing is stored yet. The timeout is
            // cancelled first so its task cannot write as well.
            case 6:

                // Cast 'this.extra' to Timer type and cancel the timer.
                ((Timer) extra).cancel();

                // Cast 'this.ref' to DatabaseReference type and remove the listener.
                DatabaseReference databaseReference = (DatabaseReference) ref;
                // Detaching makes the listener fire once. A later change to the node does not
                // trigger the write again.
                databaseReference.removeEventListener(this);

                // An existing record is left as it is.
                if (!dataSnapshot.exists()) {
                    // Cast 'this.owner' to WeatherRecord type.
                    WeatherRecord weatherRecord = (WeatherRecord) owner;
                    databaseReference.setValue(weatherRecord);
                    return;
                }
                return;
            case 7:

                // Cast 'this.extra' to Timer type and cancel the timer.
                ((Timer) extra).cancel();

                // Cast 'this.ref' to DatabaseReference type and remove the listener.
                DatabaseReference databaseRef = (DatabaseReference) ref;
                databaseRef.removeEventListener(this);

                if (!dataSnapshot.exists()) {
                    // Cast 'this.owner' to WeightRecord type.
                    WeightRecord intakeRecord = (WeightRecord) owner;
                    databaseRef.setValue(intakeRecord);
                    return;
                }
                return;
            case 0:

                // Cast 'this.owner' to IntakeActivity type.
                IntakeActivity intakeActivity = (IntakeActivity) owner;

                // Cancel the activity's timeout timer.
                Timer timer = intakeActivity.timeoutTimer;
                if (timer != null) {
                    timer.cancel();
                }

                // Cast 'this.ref' to DatabaseReference type and remove the listener.
                DatabaseReference dbRef = (DatabaseReference) ref;
                dbRef.removeEventListener(this);

                // Convert the day total held by the snapshot into an 'IntakeTotal' object.
                IntakeTotal intakeTotal = null;

                if (dataSnapshot.exists()) {
                    DatabaseReference reference = dataSnapshot.getRef();
                    // Only a value stored directly under a "drnk-i" node counts as a day total.
                    // Its key must parse as a day key and its value must read as a Long, or the
                    // total stays null.
                    if (reference.getParent() != null && TextUtils.equals(reference.getParent().getKey(), "drnk-i")) {
                        BaseDateTime time = DateKeys.fromKey(reference.getKey());
                        Long intakeAmount = dataSnapshot.getValue(Long.class);

                        if (time != null && intakeAmount != null) {
                            intakeTotal = new IntakeTotal(time.getMillis(), intakeAmount);
                        }
                    }
                }

                // Extract the total intake from the converted value.
                long totalIntake = IntakeTotal.getTotalIntakeNlSafely(intakeTotal);

                IntakeActivity.onDayTotalLoaded(intakeActivity, (CupSize) extra, totalIntake);

                return;
            // Kind 1 does not detach or cancel anything. It starts a second fetch and hands this
            // snapshot on with it.
            case 1:

                android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance().f).child("drnk").orderByKey().startAt((String) ref).endAt((String) extra)
                        .addListenerForSingleValueEvent(new DataListener(1, this, dataSnapshot));

                return;
            // Kind 2 collects the children into the map held in ref. The map key is the child's
            // value and the map value is the child's key.
            case 2:

                // Cast 'this.owner' to SyncSession type.
                SyncSession syncSession = (SyncSession) owner;
                syncSession.beginUpdate();

                b_2 children = ((P5.c_2) dataSnapshot).b();
                HashMap<String, String> layersMap = (HashMap<String, String>) ref;
                Iterator<q_2> iterator = (Iterator<q_2>) children.b;
                while (iterator.hasNext()) {

                    q_2 nextChildEntry = iterator.next();
                    DatabaseReference childRef = children.c.getRef()
                            .child(nextChildEntry.a.a);
                    m_2 converter = m_2.b(nextChildEntry.b);

                    String key;
                    String value = null;

                    try {
                        // If the value cannot be converted to a String, key becomes null and the
                        // child is skipped. Children with an empty key or value are skipped too.
                        key = CustomClassMapper.convertToCustomClass(converter.a.getValue(), String.class);
                        value = childRef.getKey();
                    } catch (Exception ex) {
                        key = null;
                    }

                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        layersMap.put(key, value);
                    }
                }

                // Store the map under 'this.extra', depending on the session mode.
                boolean receivedOldData = syncSession.receivedOldData;
                String timestamp = (String) this.extra;

                // The timestamp in extra keys the map, in the old or new layers depending on
                // receivedOldData.
                if (receivedOldData) {
                    syncSession.state.cacheMap.put(timestamp, layersMap);

                } else {
                    syncSession.state.extraMap.put(timestamp, layersMap);
                }

                // Pairs with beginUpdate above. On error, onFailed is called instead.
                syncSession.endUpdate();

                return;
            case 3:

                // Cast 'this.extra' to Timer type and cancel the timer.
                ((Timer) extra).cancel();

                // Cast 'this.ref' to DatabaseReference type and remove the listener.
                DatabaseReference mDatabaseReference = (DatabaseReference) ref;
                mDatabaseReference.removeEventListener(this);

                // A missing day total counts as zero.
                Long result = null;
                if (dataSnapshot.exists()) {
                    result = dataSnapshot.getValue(Long.class);
                }
                if (result == null) {
                    result = 0L;
                }

                TorneZo torneZo = (TorneZo) owner;
                torneZo.intent.putExtra("tornezo.drinklog.daytotal", (long) result);
                // The day total is always put on the intent. execute runs only when isNotReady()
                // is false.
                if (!torneZo.isNotReady()) {
                    torneZo.startThread();
                }
                return;
            case 4:

                // Cast 'this.extra' to Timer type and cancel the timer.
                ((Timer) extra).cancel();

                // Cast 'this.ref' to DatabaseReference type and remove the listener.
                DatabaseReference mCurrentRef = (DatabaseReference) ref;
                mCurrentRef.removeEventListener(this);

                if (!dataSnapshot.exists()) {
                    // The map in owner goes out as one multi-path update, and only when the read
                    // node is empty.
                    android.support.v4.media.session.a_2.h().updateChildren((HashMap) owner);
                }

                return;
            case 5:

                // Cast 'this.extra' to Timer type and cancel the timer.
                ((Timer) extra).cancel();

                // Cast 'this.ref' to DatabaseReference type and remove the listener.
                DatabaseReference levelRef = (DatabaseReference) ref;
                levelRef.removeEventListener(this);

                if (!dataSnapshot.exists()) {
                    // Cast 'this.owner' to ActivityLevel type.
                    ActivityLevel activityLevel = (ActivityLevel) owner;
                    // Only the level's value is written, not the whole object.
                    levelRef.setValue(activityLevel.code);
                    return;
                }
                return;
            // Default branch: owner is an ActionListener hosted by a NavigationActivity. ref holds
            // the friend id and extra holds a child key.
            default:

                // Cast 'this.owner' to ActionListener type.
                ActionListener actionListener = (ActionListener) owner;

                NavigationActivity navigationActivity = (NavigationActivity) actionListener.host;
                navigationActivity.drawerListener.removeEventListener(this);

                Timer refreshTimer = navigationActivity.refreshTimer;
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                }

                DatabaseReference snapshotRef = dataSnapshot.getRef();
                int connectionType = 0;
                // The value is read as a connection type only when the snapshot sits two levels
                // below a "frnds" node. Otherwise connectionType stays 0.
                if (snapshotRef.getParent() != null &&
                        snapshotRef.getParent().getParent() != null &&
                        TextUtils.equals(snapshotRef.getParent().getParent().getKey(), "frnds")) {

                    Integer connectionValue = dataSnapshot.getValue(Integer.class);
                    if (connectionValue != null) {
                        // Maps the stored code back to an ordinal. An unknown code leaves 0.
                        for (int candidate : androidx.fragment.app.s.ordinals(4)) {
                            if (androidx.fragment.app.s.getCode(candidate) == connectionValue) {
                                connectionType = candidate;
                                break;
                            }
                        }
                    }
                }

                // Cast 'this.ref' to String type.
                String friendId = (String) ref;

                // The connection is blocked: log it, tell the user and reset it.
                if (connectionType == 3) {

                    EventHelper eventHelper = EventHelper.getInstanceWithAnalytics(navigationActivity);

                    AnalyticsBundle analyticsBundle = AppPreferences.getInstance(navigationActivity).getAnalyticsBundle();

                    Bundle bundle = new Bundle();
                    EventHelper.getPreferenceData(analyticsBundle, bundle);

                    eventHelper.logEvent("team_tried_blocked_connection", bundle);

                    Toast.makeText(navigationActivity, R.string.connection_not_allowed,
                            Toast.LENGTH_LONG).show();

                    DatabaseReference friendRef =
                            DatabaseClient.getRoot().child("pub").child("frnds").child(friendId);
                    // Resets the connection by writing 0 at pub/frnds/<friendId>/<extra>.
                    friendRef.child((String) extra).setValue(0);

                    return;
                }
                NavigationActivity.notifyFriendConnected(navigationActivity, friendId);

                return;
        }
    }

    @Override
    public final void onCancelled(DatabaseError databaseError) {

        // For the timed kinds, a failed read writes nothing. Cancelling the timer also stops any
        // pending timeout task from writing its fallback.
        switch (this.kind) {
            case 6:

                // Cast 'this.extra' to Timer type and cancel the timer.
                ((Timer) extra).cancel();

                // Cast 'this.ref' to DatabaseReference type and remove the listener.
                DatabaseReference dbRef = (DatabaseReference) ref;
                dbRef.removeEventListener(this);

                return;
            case 7:

                // Cast 'this.extra' to Timer type and cancel the timer.
                ((Timer) extra).cancel();

                // Cast 'this.ref' to DatabaseReference type and remove the listener.
                DatabaseReference dbReference = (DatabaseReference) ref;
                dbReference.removeEventListener(this);

                return;
            case 0:

                Log.e(IntakeActivity.TAG, "error requesting total intake of this day when inserting");
                com.bumptech.glide.c_2.o("error requesting total intake of this day when inserting");
                com.bumptech.glide.c_2.s(databaseError.toException());

                IntakeActivity intakeActivity = (IntakeActivity) owner;
                // Cancel the activity's timeout timer so it does not add the intake later.
                if (intakeActivity.timeoutTimer != null) {
                    intakeActivity.timeoutTimer.cancel();
                }
                Toast.makeText(intakeActivity, R.string.error, Toast.LENGTH_LONG).show();

                // When there is an error, remove this listener and
                // enable the button again.
                ((DatabaseReference) ref).removeEventListener(this);
                intakeActivity.addButton.setEnabled(true);
                intakeActivity.progressView.hide();

                return;
            case 1:

                com.bumptech.glide.c_2.s(databaseError.toException());
                String tag = DeleteDataActivity.TAG;
                ((DeleteDataActivity) owner).onDeleteFinished(null);

                return;
            case 2:

                SyncSession syncSession = (SyncSession) owner;
                syncSession.onFailed();

                return;
            case 3:

                ((TorneZo) owner).abort(false);

                return;
            case 4:

                // Cast 'this.extra' to Timer type and cancel the timer.
                ((Timer) extra).cancel();

                // Cast 'this.ref' to DatabaseReference type and remove the listener.
                DatabaseReference databaseRef = (DatabaseReference) ref;
                databaseRef.removeEventListener(this);

                return;
            case 5:

                // Cast 'this.extra' to Timer type and cancel the timer.
                ((Timer) extra).cancel();

                // Cast 'this.ref' to DatabaseReference type and remove the listener.
                DatabaseReference databaseReference = (DatabaseReference) ref;
                databaseReference.removeEventListener(this);

                return;
            // Errors from the friend-connection read are ignored.
            default:
                return;
        }
    }

}
