package s2;

import com.zalrano.hydrocoach.ui.LicensedActivity;

/**
 * Gated screen base of the drawer screens and the pro purchase screens.
 */
public abstract class DeleteResult extends LicensedActivity
{
    public DeleteResult( String screenName )
    {
        super( screenName );
    }
}
