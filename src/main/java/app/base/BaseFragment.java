package app.base;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsTracker;

/**
 * Base of the app's fragments. A fragment that names its screen is tracked each time it starts.
 */
public class BaseFragment extends Fragment
{
    public BaseFragment()
    {
    }

    /**
     * The analytics screen name, or null for a fragment that is not tracked as a screen.
     */
    public String getScreenName()
    {
        return null;
    }

    @Override
    public void onStart()
    {
        String screenName = getScreenName();
        if ( screenName != null ) {
            AnalyticsTracker.trackScreen( getActivity(), screenName );
        }
        super.onStart();
    }
}
