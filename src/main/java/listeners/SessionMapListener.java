package listeners;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

import partner.connection.SyncSession;

/**
 * Kind 7: keeps the failed deletes of one partner (partner entry id -> drink id) in the map the
 * session's TimeoutTask hands on, while the server is not reachable.
 */
public final class SessionMapListener implements ValueEventListener
{
    public final SyncSession session;
    public final HashMap results;
    public final int kind;
    public final boolean done;

    public SessionMapListener( SyncSession session, HashMap results, int kind, boolean done )
    {
        this.session = session;
        this.results = results;
        this.kind = kind;
        this.done = done;
    }

    @Override
    public void onDataChange( DataSnapshot snapshot )
    {
        results.clear();
        for ( DataSnapshot child : snapshot.getChildren() )
        {
            Object value = child.getValue();
            String partnerEntryId = value instanceof String ? (String) value : null;
            if ( !TextUtils.isEmpty( partnerEntryId ) && !TextUtils.isEmpty( child.getKey() ) )
            {
                results.put( partnerEntryId, child.getKey() );
            }
        }
    }

    @Override
    public void onCancelled( DatabaseError error )
    {
        session.fail();
    }
}
