/*
 * Lets the keyboard's Done action on the name field start the same submit as the finish button.
 */
package com.zalrano.hydrocoach.ui.team;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's Done on PublicNameActivity: submits the name, as the finish button does.
 */
final class EditorActionHandler implements TextView.OnEditorActionListener
{
    private final PublicNameActivity activity;

    EditorActionHandler( PublicNameActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction( TextView view, int actionId, KeyEvent event )
    {
        // Returning true consumes Done. Any other action returns false, so the field's default
        // handling still applies.
        if ( actionId == EditorInfo.IME_ACTION_DONE ) {
            activity.submitName();
            return true;
        }
        return false;
    }
}
