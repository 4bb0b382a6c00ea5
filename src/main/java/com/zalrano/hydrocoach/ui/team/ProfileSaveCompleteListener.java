package com.zalrano.hydrocoach.ui.team;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.EntryFlags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;

/**
 * The end of PublicNameActivity's save: written, the screen closes with RESULT_OK; failed, it
 * shows the error and takes input again.
 */
final class ProfileSaveCompleteListener implements OnCompleteListener<Void>
{
    private final PublicNameActivity activity;

    ProfileSaveCompleteListener( PublicNameActivity activity, EntryFlags flags, UserProfile profile )
    {
        this.activity = activity;
    }

    @Override
    public void onComplete( @NonNull Task<Void> task )
    {
        if ( !task.isSuccessful() ) {
            activity.showStartError();
            return;
        }
        activity.setResult( Activity.RESULT_OK );
        activity.finish();
    }
}
