package com.zalrano.hydrocoach.ui.team;

import android.view.View;

import app.settings.ClickDispatcher;

/**
 * The vote action of PublicProfileActivity's "coming soon" snackbar: ClickDispatcher 4, which
 * marks the vote, logs it and thanks the user.
 */
final class VoteActionListener implements View.OnClickListener
{
    private final ClickDispatcher dispatcher;

    VoteActionListener( PublicProfileActivity activity )
    {
        dispatcher = new ClickDispatcher( activity, 4 );
    }

    @Override
    public void onClick( View view )
    {
        dispatcher.onClick( view );
    }
}
