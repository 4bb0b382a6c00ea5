package listeners;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;

import java.util.ArrayList;

import partner.connection.SyncSession;

/**
 * Kind 17: keeps a sync session's list of the day's drinks (state.pending) in step with the
 * day's node while the server is not reachable; the session's timer ends the wait.
 */
public final class SessionListener implements ValueEventListener
{
    public final SyncSession session;
    public final int kind;

    public SessionListener( SyncSession session, int kind )
    {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void onDataChange( DataSnapshot snapshot )
    {
        ArrayList entries = new ArrayList();
        for ( DataSnapshot child : snapshot.getChildren() )
        {
            DrinkEntry entry = child.getValue( DrinkEntry.class );
            if ( entry != null && entry.getAmount() != null && !TextUtils.isEmpty( child.getKey() ) )
            {
                entries.add( entry.withId( child.getKey() ) );
            }
        }
        session.state.pending = entries;
    }

    @Override
    public void onCancelled( DatabaseError error )
    {
        session.fail();
    }
}
