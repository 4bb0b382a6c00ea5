package f3;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalrano.hydrocoach.ui.NavigationActivity;

import java.util.HashSet;

/**
 * Two roles, by kind. 9: the builder of the Google Fit options (add = the scope of a data type
 * for read (0) or write (1) access). 12: the listener of a dynamic link lookup of
 * NavigationActivity (host): a team link of another user starts that friend request.
 */
public final class ActionListener implements OnCompleteListener
{
    public final Object host;
    public final int kind;
    public final HashSet<Scope> scopes = new HashSet<>();

    public ActionListener( int kind )
    {
        this( null, kind );
    }

    public ActionListener( Object target, int kind )
    {
        this.host = target;
        this.kind = kind;
    }

    public ActionListener add( DataType dataType, int accessType )
    {
        scopes.add( dataType.scope( accessType ) );
        return this;
    }

    @Override
    public void onComplete( Task task )
    {
        if ( !task.isSuccessful() || task.getResult() == null )
        {
            return;
        }
        Uri link = ( (g6.b_2) task.getResult() ).getLink();
        if ( link == null )
        {
            return;
        }
        // The last path segment of a team link is the uid of the user who shared it.
        String friendUid = link.getLastPathSegment();
        if ( TextUtils.isEmpty( friendUid ) || friendUid.equals( android.support.v4.media.session.a_2.l() ) )
        {
            return;
        }
        NavigationActivity.onFriendRequest( (NavigationActivity) host, friendUid );
    }
}
