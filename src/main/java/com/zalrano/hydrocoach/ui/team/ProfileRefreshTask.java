package com.zalrano.hydrocoach.ui.team;

import java.util.TimerTask;

import app.team.MainThreadTimerTask;

/**
 * PublicProfileActivity's load timeout: MainThreadTimerTask 0, which on the main thread detaches
 * the listener and shows the load error.
 */
final class ProfileRefreshTask extends TimerTask
{
    private final MainThreadTimerTask task;

    ProfileRefreshTask( PublicProfileActivity activity )
    {
        task = new MainThreadTimerTask( activity, 0 );
    }

    @Override
    public void run()
    {
        task.run();
    }
}
