package com.zalrano.hydrocoach.ui.team;

import android.widget.EditText;

/**
 * Posted by PublicNameActivity once its inputs are enabled: selects the whole name, so that typing
 * replaces it.
 */
final class SelectAllRunnable implements Runnable
{
    private final PublicNameActivity activity;
    private final EditText view;

    SelectAllRunnable( PublicNameActivity activity, android.view.View view )
    {
        this.activity = activity;
        this.view = (EditText) view;
    }

    @Override
    public void run()
    {
        if ( !activity.isFinishing() ) {
            view.selectAll();
        }
    }
}
