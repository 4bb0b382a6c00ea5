package callbacks;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import partner.connection.ConfigTarget;
import partner.connection.SyncSession;

/**
 * Holder of a listener's owner, by kind. 2: the dialog target (ConfigTarget) of a partner
 * settings screen (owner: PartnerConnectionPrefFragment); its dialogs report to the screen's
 * host. 13: keeps a partner sync's pending deletes of the day (con-drnk-del-pen) synced while the
 * server is not reachable (owner: the SyncSession, whose timer goes on after a second); a failed
 * read fails the session.
 */
public final class DialogListenerHolder implements ConfigTarget, ValueEventListener
{
    public final Object owner;
    public final int kind;

    public DialogListenerHolder( Object owner, int kind )
    {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onDataChange( DataSnapshot snapshot )
    {
    }

    @Override
    public void onCancelled( DatabaseError error )
    {
        ( (SyncSession) owner ).fail();
    }
}
