package android.support.v4.media.session;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import app.database.DatabaseClient;

import w5.j;

/**
 * The app's static helpers that the build tool moved into this class: here the ones for the
 * signed-in user and the database.
 */
public final class a_2
{
    /**
     * The node of the user's own data, users/&lt;uid&gt;.
     */
    public static P5.f_2 b( j user )
    {
        return DatabaseClient.getRoot().C( "users" ).C( user.getUid() );
    }

    /**
     * The root of the database.
     */
    public static P5.f_2 h()
    {
        return DatabaseClient.getRoot();
    }

    /**
     * The uid of the signed-in user, or null when no one is signed in.
     */
    public static String l()
    {
        j user = FirebaseAuth.getInstance().f;
        return user == null ? null : user.getUid();
    }

    /**
     * The display name of the signed-in user, or null.
     */
    public static String n()
    {
        j user = FirebaseAuth.getInstance().f;
        return user == null ? null : user.getDisplayName();
    }

    /**
     * The photo of the signed-in user, or null.
     */
    public static Uri q()
    {
        j user = FirebaseAuth.getInstance().f;
        return user == null ? null : user.getPhotoUrl();
    }

    /**
     * The short link that invites others to the signed-in user's team. With no link server it is
     * made locally, and its last path segment (the suffix stored on the public profile) is the
     * user's uid.
     */
    public static Task<h6.n_2> e( Context context )
    {
        return Tasks.forResult( h6.n_2.local( context, l() ) );
    }
}
