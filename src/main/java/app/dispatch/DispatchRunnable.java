package app.dispatch;

import app.team.MainThreadTimerTask;

import com.zalrano.hydrocoach.ui.team.PublicProfileActivity;
import com.zalrano.hydrocoach.ui.team.friend.FriendDetailActivity;

/**
 * Load timeouts of the team screens, run on the main thread (owner: the MainThreadTimerTask that
 * fired). 12: the own public profile did not arrive; 13: a friend's profile did not arrive.
 */
public final class DispatchRunnable implements Runnable
{
    public final Object owner;
    public final int kind;

    public DispatchRunnable( Object owner, int kind )
    {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run()
    {
        Object target = ( (MainThreadTimerTask) owner ).owner;
        switch ( kind )
        {
            case 12:
            {
                PublicProfileActivity activity = (PublicProfileActivity) target;
                if ( activity.challengeRef != null && activity.challengeListener != null )
                {
                    activity.challengeRef.removeEventListener( activity.challengeListener );
                }
                PublicProfileActivity.showLoadFailed( activity );
                return;
            }
            default:
                FriendDetailActivity.onLoadFailed( (FriendDetailActivity) target );
        }
    }
}
