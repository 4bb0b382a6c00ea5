/*
 * Handles completion of the sync manager's asynchronous tasks, with kind choosing the step: a
 * failed task calls showError, and success advances the CloudSyncManager.
 */
package app.sync;

import android.support.v4.media.session.a_2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

public final class SyncCompleteListener implements OnCompleteListener
{
    public final CloudSyncManager sync;
    public final int kind;

    public SyncCompleteListener(CloudSyncManager sync, int kind)
    {
        this.kind = kind;
        this.sync = sync;
    }

    @Override
    public final void onComplete(Task task)
    {
        CloudSyncManager sync = this.sync;
        int kind = this.kind;
        FirebaseUser userDatabase;
        switch(kind)
        {
            // Kind 0: the AuthResult's user becomes userDatabase, and a missing user counts as
            // failure.
            case 0:
                if(!task.isSuccessful()) sync.showError(); else
                {
                    userDatabase = ((AuthResult)task.getResult()).getUser();
                    if(userDatabase == null) sync.showError();
                    else
                    {
                        sync.userDatabase = userDatabase;
                        sync.syncNext();
                    }
                }
                break;
            // Kind 1 follows the final updateChildren write, so success ends the sync.
            case 1:
                if(task.isSuccessful()) sync.finishSync(); else sync.showError();
                break;
            // Any other kind follows the "i" flag write: it reads a_2.b of userDatabase once,
            // handled by SyncListener kind 1.
            default:
                if(!task.isSuccessful()) sync.showError(); else
                {
                    a_2.b(sync.userDatabase).addListenerForSingleValueEvent(new SyncListener(sync, 1));
                }
                break;
        }
    }
}
