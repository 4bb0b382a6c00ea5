package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Device helpers of the app's screens.
 */
public final class DeviceUtils
{
    private DeviceUtils()
    {
    }

    /** Closes the keyboard that view's window shows; nothing for no view. */
    public static void hideKeyboard( View view )
    {
        if ( view == null ) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
        if ( manager != null ) {
            manager.hideSoftInputFromWindow( view.getWindowToken(), 0 );
        }
    }
}
