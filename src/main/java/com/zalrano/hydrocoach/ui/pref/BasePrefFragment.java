/*
 * Base for plain settings-section fragments hosted by a PrefHostActivity. onCreate takes the host
 * and pushes the subclass title to it, the host's screen name is reused for tracking, and the
 * date-picker menu setup runs on every menu preparation. The data callbacks are empty defaults for
 * subclasses to override.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.os.Bundle;
import android.view.Menu;

import com.zalrano.hydrocoach.analytics.BaseScreenTrackerFragment;
import com.zalrano.hydrocoach.util.DatePickerFactory;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

public abstract class BasePrefFragment extends BaseScreenTrackerFragment implements PrefDataListener {

    protected PrefHostActivity host;

    @Override
    public String getScreenName() {
        if (host == null) {
            return null;
        }
        return host.getScreenName();
    }

    @Override
    public void onUserLoaded(FirebaseUser user) {
    }

    @Override
    public void onSnapshotReceived(DataSnapshot snapshot) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is a precondition: a host that is not a PrefHostActivity fails here with
        // ClassCastException.
        host = (PrefHostActivity) getActivity();
        host.setTitle(getTitle());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        DatePickerFactory.configureMenu(getActivity(), menu);
    }
}
