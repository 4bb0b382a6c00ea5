package app.account;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.googlefit.GoogleFitAuth;
import app.requests.FitnessRequest;

/**
 * A Google account that signed in, with its Google Fit options (ListenerAdapter kind 11 runs a
 * FitnessRequest with them).
 */
public final class SignedInAccount
{
    public final GoogleSignInAccount account;
    public final FitnessOptions fitnessOptions = new FitnessOptions();

    public SignedInAccount( GoogleSignInAccount account )
    {
        this.account = account;
    }

    public final class FitnessOptions
    {
        /**
         * The account, once it holds every option of the request; else the request fails with
         * SIGN_IN_REQUIRED (the user must grant them first).
         */
        public Task<SignedInAccount> request( FitnessRequest request )
        {
            if ( GoogleFitAuth.hasScopes( account, request.options ) )
            {
                return Tasks.forResult( SignedInAccount.this );
            }
            return Tasks.forException( new ApiException( new Status( CommonStatusCodes.SIGN_IN_REQUIRED ) ) );
        }
    }
}
