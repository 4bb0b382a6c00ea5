package com.zalrano.hydrocoach.ui.team;

/**
 * The connection check before PublicProfileActivity leaves the team: PublicProfileCallback 1,
 * which (online) leaves the team and closes the screen, or shows that the request failed.
 */
final class ProfileConnectionCheckListener extends PublicProfileListener
{
    ProfileConnectionCheckListener( PublicProfileActivity activity )
    {
        super( activity, 1 );
    }
}
