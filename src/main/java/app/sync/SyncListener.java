/*
 * Receives one-time database reads for CloudSyncManager, with kind choosing the step; each
 * delivered read stores its result on the manager and calls syncNext, and any cancellation calls
 * showError.
 */
package app.sync;

import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import android.support.v4.media.session.a_2;

import java.util.HashMap;

import mapper.SnapshotMapper;

public final class SyncListener implements ValueEventListener
{
    public final CloudSyncManager sync;
    public final int kind;

    public SyncListener(CloudSyncManager sync, int kind)
    {
        this.kind = kind;
        this.sync = sync;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot)
    {
        CloudSyncManager sync;
        DatabaseReference databaseReference;
        switch(kind)
        {
            // Kind 0 handles queued reads: the "cps" snapshot becomes serverItems through
            // SnapshotMapper, and every other snapshot is kept for the write map.
            case 0:
                {
                    boolean zEquals = "cps".equals(snapshot.getRef().getKey());
                    sync = this.sync;
                    if(!zEquals)
                    {
                        sync.pendingRefs.add(snapshot);
                    }
                    else
                    {
                        sync.serverItems = SnapshotMapper.INSTANCE.toMap(snapshot);
                    }
                    // Removing the head only now makes the next syncNext peek the following
                    // reference.
                    sync.queue.remove();
                    sync.syncNext();
                }
                return;
            // Kind 1 follows the "i" flag write: the flag is cleared without waiting for the
            // result, and initialSynced lets syncNext move on to the cup-size read.
            case 1:
                sync = this.sync;
                databaseReference = a_2.b(sync.userDatabase).child("i");
                databaseReference.setValue(null);
                sync.initialSynced = true;
                sync.syncNext();
                return;
            // Any other kind receives the second user's "cps" entries as localItems.
            default:
                {
                    HashMap hashMapA = SnapshotMapper.INSTANCE.toMap(snapshot);
                    sync = this.sync;
                    sync.localItems = hashMapA;
                    sync.syncNext();
                }
        }
    }

    /**
     * Every kind reports a cancelled read the same way, through showError.
     */
    @Override
    public final void onCancelled(DatabaseError databaseError)
    {
        switch(kind)
        {
            case 0:
            {
                String message = databaseError.getMessage();
                sync.showError();
                return;
            }
            case 1:
            {
                sync.showError();
                return;
            }
            default:
            {
                sync.showError();
                return;
            }
        }
    }
}
