/*
 * Copies data read under an anonymous user to the user whose AuthResult comes back for the stored
 * credential, as a step machine driven by repeated syncNext calls. Each step starts one
 * asynchronous read or write. Its SyncListener or SyncCompleteListener stores the result in this
 * object's fields and calls syncNext again, which checks those fields in a fixed order to pick the
 * next step: drain the read queue, obtain the second user, set and later clear its "i" flag, read
 * its "cps" entries, then write the merged map. Outcomes go to the InitialSyncActivity held by
 * host unless paused or resumePending is set.
 */
package app.sync;

import com.zalrano.hydrocoach.R;

import P5.b_2;
import P5.c_2;

import android.support.v4.media.session.a_2;
import android.text.TextUtils;

import androidx.fragment.app.s;

import c6.q_2;
import c6.m_2;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity;
import com.google.android.material.datepicker.OwnerRef;
import com.google.common.util.concurrent.w_2;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

import com.google.android.material.snackbar.Snackbar;

public final class CloudSyncManager
{
    /**
     * Credential handed to g on FirebaseAuth once every queued read is done, to obtain
     * userDatabase.
     */
    public final AuthCredential store;
    public final OwnerRef host;
    /**
     * References still to read, head first; only the kind-0 SyncListener removes the head, after
     * its snapshot arrives.
     */
    public final LinkedList queue;
    /**
     * While paused, syncNext only records resumePending; either flag suppresses showError and the
     * host notification in finishSync.
     */
    public boolean paused;
    public boolean resumePending;
    /**
     * Snapshots of every queued child except "cps", consumed when the write map is built.
     */
    public final ArrayList pendingRefs;
    /**
     * The anonymous user's "cps" entries as mapped by SnapshotMapper, set when that read arrives.
     */
    public HashMap serverItems;
    /**
     * Null until the AuthResult arrives; once set, syncNext moves past the credential step.
     */
    public FirebaseUser userDatabase;
    /**
     * Set after the "i" flag was written and its clearing requested.
     */
    public boolean initialSynced;
    /**
     * The second user's own "cps" entries; while null, syncNext requests them.
     */
    public HashMap localItems;
    /**
     * Once true, every syncNext call goes straight to finishSync.
     */
    public boolean syncRequested;
    public final SyncListener listener;

    public CloudSyncManager(FirebaseUser userRef, AuthCredential store, OwnerRef host)
    {
        this.paused = false;
        this.resumePending = false;
        this.pendingRefs = new ArrayList();
        this.serverItems = null;
        this.userDatabase = null;
        this.initialSynced = false;
        this.localItems = null;
        this.syncRequested = false;
        this.listener = new SyncListener(this, 0);
        // Rejects a non-anonymous user; every queued reference below is a child under a_2.b of
        // this user.
        if(!userRef.isAnonymous()) throw new RuntimeException("User not anonymous");
        this.store = store;
        this.host = host;
        // Twelve children are read one at a time in this order; "cps" goes to serverItems instead
        // of pendingRefs, and all others feed the write map.
        List list = Arrays.asList(
                a_2.b(userRef).child("drnk"),
                a_2.b(userRef).child("drnk-i"),
                a_2.b(userRef).child("trgt"),
                a_2.b(userRef).child("trgt-i"),
                a_2.b(userRef).child("wgt"),
                a_2.b(userRef).child("prgnc"),
                a_2.b(userRef).child("nrsg"),
                a_2.b(userRef).child("wtr"),
                a_2.b(userRef).child("lfstl"),
                a_2.b(userRef).child("con-drnk-del-fail"),
                a_2.b(userRef).child("cps"),
                a_2.b(userRef).child("prf"));

        this.queue = new LinkedList(list);
    }

    // Collects the values of the snapshot's children down to the given depth, keyed by their relative path
    public static void addDepthEntries(HashMap hashMap, FirebaseUser flags, c_2 snapshot, int i)
    {
        // Skips a snapshot whose value is null or whose key is empty; strD1 is that key, the first
        // path segment.
        if(snapshot.getValue() != null) {
            DatabaseReference reference = snapshot.b;
            if (reference.getKey() != null && !TextUtils.isEmpty(reference.getKey())) {
                String strD1 = reference.getKey();
                DatabaseReference databaseReferenceB = a_2.b(flags);
                b_2 children = snapshot.b();
                int depth1 = 1;

                // Nested loops stand in for recursion: each level walks its children, skipping
                // null values and empty keys, and stores the value when the level number reaches
                // i. For drnk with child a holding b = 5 and i = 3, the walk goes drnk (1), a (2),
                // b (3) and puts "drnk/a/b" mapped to 5.
                while(true) {
                    Iterator it = children.b;
                    if (!it.hasNext()) {
                        return;
                    }

                    q_2 entry = (q_2)it.next();
                    DatabaseReference databaseReferenceC1;
                    c_2 dataSnapshot1 = new c_2(databaseReferenceC1 = children.c.b.child(entry.a.a), m_2.b(entry.b));
                    if (dataSnapshot1.getValue() != null && databaseReferenceC1.getKey() != null && !TextUtils.isEmpty(databaseReferenceC1.getKey())) {
                        String strD2 = databaseReferenceC1.getKey();
                        int depth2 = depth1 + 1;
                        if (depth2 == i) {
                            Objects.toString(reference);
                            // Each segment comes from getKey on a child reference, so the stored
                            // key is the chain of keys joined by slashes.
                            hashMap.put(databaseReferenceB.child(strD1).getKey() + "/" + databaseReferenceB.child(strD1).child(strD2).getKey(), dataSnapshot1.getValue());
                            continue;
                        }
                        b_2 children1 = dataSnapshot1.b();
                        while(true) {
                            Iterator it1 = children1.b;
                            if (!it1.hasNext()) {
                                break;
                            }

                            q_2 entry1 = (q_2)it1.next();
                            DatabaseReference databaseReferenceC2;
                            c_2 dataSnapshot2 = new c_2(databaseReferenceC2 = children1.c.b.child(entry1.a.a), m_2.b(entry1.b));
                            if (dataSnapshot2.getValue() != null && databaseReferenceC2.getKey() != null && !TextUtils.isEmpty(databaseReferenceC2.getKey())) {
                                String strD3 = databaseReferenceC2.getKey();
                                int depth3 = depth2 + 1;
                                if (depth3 == i) {
                                    Objects.toString(reference);
                                    hashMap.put(databaseReferenceB.child(strD1).getKey() + "/" + databaseReferenceB.child(strD1).child(strD2).getKey() + "/" + databaseReferenceB.child(strD1).child(strD2).child(strD3).getKey(), dataSnapshot2.getValue());
                                    continue;
                                }
                                b_2 children2 = dataSnapshot2.b();
                                while(true) {
                                    Iterator it2 = children2.b;
                                    if (!it2.hasNext()) {
                                        break;
                                    }

                                    q_2 entry2 = (q_2)it2.next();
                                    DatabaseReference databaseReferenceC3 = children2.c.b.child(entry2.a.a);
                                    Object value3 = m_2.b(entry2.b).a.getValue();
                                    if (value3 != null && databaseReferenceC3.getKey() != null && !TextUtils.isEmpty(databaseReferenceC3.getKey())) {
                                        String strD4 = databaseReferenceC3.getKey();
                                        // Level four is the last one walked: reaching it with i
                                        // other than 4 throws, which happens for i below 2 or
                                        // above 4. Leaves shallower than i have no children and
                                        // are not stored.
                                        int depth4 = depth2 + 2;
                                        if (depth4 != i) {
                                            throw new RuntimeException(s.B(depth4, i, "Too deep: ", " of ", " for ref: ").append(reference).toString());
                                        }
                                        Objects.toString(reference);
                                        hashMap.put(databaseReferenceB.child(strD1).getKey() + "/" + databaseReferenceB.child(strD1).child(strD2).getKey() + "/" + databaseReferenceB.child(strD1).child(strD2).child(strD3).getKey() + "/" + databaseReferenceB.child(strD1).child(strD2).child(strD3).child(strD4).getKey(), value3);
                                    }
                                }
                                // Restores depth2, and below it depth1, after a subtree so sibling
                                // nodes start from the same level.
                                depth2 = depth3 - 1;
                            }
                        }
                        depth1 = depth2 - 1;
                    }
                }
            }
        }
    }

    /**
     * Swaps the activity's content and progress views for its error view and shows a fresh
     * Snackbar from w_2.G; since TextUtils.isEmpty(null) is true, the text is always
     * R.string.error. Nothing happens while paused or resumePending.
     */
    public void showError() {
        if(!this.paused && !this.resumePending) {
            InitialSyncActivity activity = (InitialSyncActivity)this.host.owner;
            activity.contentView.setVisibility(8);
            activity.progressView.setVisibility(8);
            activity.errorView.setVisibility(0);
            Snackbar messageBar = activity.messageBar;
            // A bar still on screen is dismissed first, so only one is shown.
            if(messageBar != null && messageBar.isShown()) {
                activity.messageBar.dismiss();
            }
            (activity.messageBar = w_2.G(activity.rootView, TextUtils.isEmpty(null) ? activity.getString(R.string.error) : null, 0)).show();
        }
    }

    /**
     * Sets syncRequested first so later syncNext calls come back here; onSyncFinished runs only
     * while neither paused nor resumePending is set.
     */
    public void finishSync() {
        this.syncRequested = true;
        if(!this.paused && !this.resumePending) {
            OwnerRef host = this.host;
            int activityFlag = InitialSyncActivity.state;
            ((InitialSyncActivity)host.owner).onSyncFinished();
        }
    }

    /**
     * Advances one step per call; steps are picked by which fields are still unset, so the order
     * of checks below is the order of the sync.
     */
    public void syncNext() {
        // A paused manager starts nothing and only records that a step is owed.
        if(this.paused) {
            this.resumePending = true;
            return;
        }

        if(this.syncRequested) {
            this.finishSync();
            return;
        }

        // peek leaves the reference queued until the kind-0 SyncListener removes it after storing
        // the snapshot.
        DatabaseReference next = (DatabaseReference)this.queue.peek();
        if(next != null) {
            next.addListenerForSingleValueEvent(this.listener);
            return;
        }
        else {
            FirebaseUser userDatabase = this.userDatabase;
            if(userDatabase == null) {
                // Queue empty and no second user yet: the stored credential goes to g, and
                // SyncCompleteListener kind 0 stores the resulting user.
                FirebaseAuth.getInstance().g(this.store).addOnCompleteListener(new SyncCompleteListener(this, 0));
                return;
            }
            else if(!this.initialSynced) {
                // Writes true to "i" under the second user; on success SyncCompleteListener kind 2
                // reads a_2.b of that user, and SyncListener kind 1 clears the flag and sets
                // initialSynced.
                a_2.b(this.userDatabase).child("i").setValue(true).addOnCompleteListener(new SyncCompleteListener(this, 2));
                return;
            }
            else if(this.localItems == null) {
                // Reads the second user's "cps" so the anonymous user's cup sizes can be compared
                // against them.
                DatabaseReference databaseReferenceC = a_2.b(userDatabase).child("cps");
                databaseReferenceC.addListenerForSingleValueEvent(new SyncListener(this, 2));
                return;
            }
            else {
                // All reads are in: build one map of relative paths to values for a single
                // updateChildren write.
                HashMap temp = new HashMap();

                Iterator it = this.pendingRefs.iterator();
                String key;
                while(true) {
                    if(!it.hasNext())
                        break;
                    Object ref = it.next();

                    if(ref == null ||  ((c_2)ref).getValue() == null) continue;
                    DatabaseReference databaseReference = ((c_2)ref).b;

                    if (!TextUtils.isEmpty(databaseReference.getKey())) key = databaseReference.getKey();
                    else continue;

                    // Depth per key: drnk and drnk-i store values three levels down,
                    // con-drnk-del-fail four, trgt through lfstl and prf two; any other key, such
                    // as cps, is ignored.
                    if (!"drnk".equals(key) && !"drnk-i".equals(key)) {
                        if (!"trgt".equals(key) && !"trgt-i".equals(key) && !"wgt".equals(key) && !"prgnc".equals(key) && !"nrsg".equals(key) && !"wtr".equals(key) && !"lfstl".equals(key)) {
                            if ("con-drnk-del-fail".equals(key)) {
                                this.addDepthEntries(temp, this.userDatabase, ((c_2) ref), 4);
                                continue;
                            }
                            if ("prf".equals(key)) {
                                this.addDepthEntries(temp, this.userDatabase, ((c_2) ref), 2);
                            }
                            continue;
                        }
                        this.addDepthEntries(temp, this.userDatabase, ((c_2) ref), 2);
                        continue;
                    }
                    this.addDepthEntries(temp, this.userDatabase, ((c_2) ref), 3);
                }

                // Copies each anonymous-user cup size under "cps/" plus its id unless some cup
                // size of the second user matches it apart from use count, favorite flag and id;
                // with no local items, all are copied.
                if(this.serverItems != null && !this.serverItems.isEmpty()) {
                    for (CupSize serverItem : (Collection<CupSize>)this.serverItems.values()) {
                        Iterator it1 = this.localItems.values().iterator();

                        while (true) {
                            if (!it1.hasNext()) {
                                temp.put("cps/" + serverItem.getId(), serverItem);
                                break;
                            }
                            CupSize localItem = (CupSize) it1.next();

                            if (localItem.isSameExceptUseCountAndIsFavoriteAndId(serverItem)) {
                                break;
                            }
                        }
                    }
                }

                // With nothing to write the update is skipped and the sync finishes at once;
                // otherwise SyncCompleteListener kind 1 finishes on success or shows the error.
                if(temp.isEmpty()) {
                    this.finishSync();
                    return;
                }
                a_2.b(this.userDatabase).updateChildren(temp).addOnCompleteListener(new SyncCompleteListener(this, 1));
            }
        }
    }
}
