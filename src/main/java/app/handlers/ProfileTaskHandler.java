package app.handlers;

import android.view.View;

import androidx.activity.result.ActivityResultCallback;

import app.intake.tasks.CupsFragment;
import app.settings.RootPreferenceFragment;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.util.RecyclerItemClickListener;

/**
 * One handler type for several owners; kind picks the owner's class. 3: a cup tapped in a
 * CupsFragment grid. 6: holds the DataPrefFragment that receives a confirmed delete range. 7: the
 * account intro flow started from the settings root came back, so the account row is refreshed.
 */
public final class ProfileTaskHandler implements ActivityResultCallback, RecyclerItemClickListener.OnItemClickListener
{
    public final Object target;
    public final int kind;

    public ProfileTaskHandler( Object target, int kind )
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onActivityResult( Object result )
    {
        if ( kind == 7 )
        {
            RootPreferenceFragment fragment = (RootPreferenceFragment) target;
            if ( fragment.getActivity() != null )
            {
                fragment.setAccountSummary( fragment.findPreference( fragment.getString( R.string.key_pref_root_account_header ) ) );
            }
        }
    }

    @Override
    public void onItemClick( View view, int position )
    {
        if ( kind == 3 )
        {
            ( (CupsFragment) target ).onItemClick( view, position );
        }
    }
}
