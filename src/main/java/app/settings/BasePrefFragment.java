/*
 * Base for settings screens whose activity is a SettingsHost. onCreate stores the activity as
 * hostActivity and shows getTitle as its subtitle. getScreenName returns the host's partner id, or
 * null until onCreate has run.
 */
package app.settings;

import android.os.Bundle;
import android.view.Menu;

import P5.c_2;
import app.base.BaseFragment;

public abstract class BasePrefFragment extends BaseFragment implements PreferenceFragmentCallbacks {
    public SettingsHost hostActivity;

    @Override
    public final String getScreenName() {
        return (hostActivity == null) ? null : hostActivity.getPartnerId();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the hosting activity is not a SettingsHost.
        hostActivity = (SettingsHost)this.getActivity();
        hostActivity.setSubtitle(this.getTitle());
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        com.google.common.util.concurrent.w_2.d(this.getActivity(), menu);
    }

    @Override
    public final void setEventListener(c_2 dataChange) {
    }
}
