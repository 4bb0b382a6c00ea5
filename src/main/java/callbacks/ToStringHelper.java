package callbacks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.EntryFlags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.ui.team.PublicNameActivity;

import app.intake.tasks.DataActionListener;
import app.intake.tasks.DataListener;
import app.intake.tasks.ValueCallbackHandler;

/**
 * Kind 5: the team link of a new public profile is made; its last path segment becomes the
 * profile's short link suffix, then PublicNameActivity saves the profile. target is the
 * DataActionListener (kind 3) of the public-profile chain, value the profile.
 */
public final class ToStringHelper implements OnCompleteListener<h6.n_2>
{
    public final Object target;
    public final Object value;
    public final int kind;
    public final boolean flag;

    public ToStringHelper( Object target, Object value, int kind, boolean flag )
    {
        this.target = target;
        this.value = value;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void onComplete( Task<h6.n_2> task )
    {
        DataActionListener daDaily = (DataActionListener) ( (DataActionListener) target ).parent;
        DataListener profileStep = (DataListener) daDaily.parent;
        DataListener flagsStep = (DataListener) profileStep.owner;
        DataListener nameStep = (DataListener) ( (ValueCallbackHandler) flagsStep.owner ).target;
        PublicNameActivity activity = (PublicNameActivity) nameStep.owner;
        if ( !task.isSuccessful() || task.getResult() == null )
        {
            activity.showStartError();
            return;
        }
        PublicUser profile = (PublicUser) value;
        profile.setShortLinkSuffix( task.getResult().getShortLink().getLastPathSegment() );
        PublicNameActivity.saveProfile( activity, profile, (EntryFlags) flagsStep.payload, (UserProfile) profileStep.payload );
    }
}
