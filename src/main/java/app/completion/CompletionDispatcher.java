package app.completion;

import app.intake.tasks.ValueCallbackHandler;
import app.team.PublicProfileCallback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity;

/**
 * Task callback chosen by kind. Kind 20: the team-leave writes started from the public profile
 * screen (target: the ValueCallbackHandler 2 whose target is the screen's PublicProfileCallback)
 * have finished: a failure shows the screen's error, success closes the screen.
 */
public final class CompletionDispatcher<T> implements OnCompleteListener<T>
{
    public final Object target;
    public final int kind;

    public CompletionDispatcher( Object target, int kind )
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onComplete( Task<T> task )
    {
        PublicProfileActivity activity =
                ( (PublicProfileCallback) ( (ValueCallbackHandler) target ).target ).activity;
        if ( !task.isSuccessful() ) {
            PublicProfileActivity.showLoadFailed( activity );
            return;
        }
        activity.finish();
    }
}
