package app.elteren;

import com.google.firebase.auth.FirebaseAuth;

import org.joda.time.DateTime;

import app.intake.tasks.DataListener;
import app.paths.PathBuilder;

/**
 * Saves a new goal from the finish page once a user is signed in: it stops listening to the
 * sign-in state and follows today's goal with DataListener kind 16, which works the goal out and
 * stores it when there is none yet, and opens the main screen once it is there. The query and
 * listener stay on the fragment (pendingCallback, pendingRequest) so they can be removed.
 */
public final class PartnerConnectionResult implements FirebaseAuth.AuthStateListener
{
    public final ElteRenFinishFragment fragment;
    public final long amount;
    public final int source;

    public PartnerConnectionResult( ElteRenFinishFragment fragment, long amount, int source )
    {
        this.fragment = fragment;
        this.amount = amount;
        this.source = source;
    }

    @Override
    public final void onAuthStateChanged( FirebaseAuth auth )
    {
        if ( auth.f == null ) {
            return;
        }
        auth.removeAuthStateListener( this );
        if ( !fragment.isAdded() ) {
            fragment.finishing = false;
            return;
        }
        F1.t_2 query = PathBuilder.forDay( new DateTime(), PathBuilder.userNode( auth.f, "trgt" ) );
        DataListener listener = new DataListener( 16, new FinishTargetTask( fragment, amount, source ), auth );
        fragment.pendingCallback = query;
        fragment.pendingRequest = listener;
        query.k( listener );
    }
}
