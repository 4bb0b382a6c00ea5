/*
 * Base support-library fragment whose view teardown simply defers to the framework.
 */
package com.zalrano.hydrocoach.ui;

import android.support.v4.app.Fragment;

public class BaseFragmentV4 extends Fragment {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
