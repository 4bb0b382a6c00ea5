package com.zalrano.hydrocoach.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Dialog with show method
 */
public class ExtendedDialogFragment extends DialogFragment
{
    /**
     * Adds this dialog to the fragment manager under the given tag
     */
    public final void showDialog(final FragmentManager fragmentManager,
                                     final String tag)
    {
        // A plain commit throws IllegalStateException when called after the host activity has
        // saved its state.
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commit();
    }
}
