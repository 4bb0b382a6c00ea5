/*
 * Abstract fragment that removes its screen's entry from AppSession whenever it pauses, stops,
 * saves state or destroys its view. The subclass's getScreenName supplies the key, and the same
 * key is unregistered on every one of these callbacks. The AuthListener callbacks are all empty
 * here; subclasses may override the data, sign-in and sign-out ones, but onUserChanged is final.
 */
package com.zalrano.hydrocoach.ui;

import android.os.Bundle;

import com.zalrano.hydrocoach.data.session.AppSession;
import com.zalrano.hydrocoach.data.session.AuthListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

public abstract class BaseSecurityFragmentV4 extends BaseFragmentV4
        implements AuthListener {
    @Override
    public void onPause() {
        AppSession.unregister(getScreenName());
        super.onPause();
    }

    @Override
    public void onStop() {
        AppSession.unregister(getScreenName());
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppSession.unregister(getScreenName());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        AppSession.unregister(getScreenName());
        super.onDestroyView();
    }

    /**
     * Key for AppSession.unregister in each teardown callback, so it should return the same value
     * on every call.
     */
    protected abstract String getScreenName();

    /**
     * Final and empty, so no subclass can react to user changes through this callback.
     */
    @Override
    public final void onUserChanged(FirebaseUser user) {
    }

    @Override
    public void onDataChanged(DataSnapshot dataSnapshot) {
    }

    @Override
    public void onSignedOut() {
    }

    @Override
    public void onSignedIn() {
    }
}
