package partner;

import com.google.firebase.database.DatabaseReference;

/**
 * A partner send state to store for an entry (its conSnd/&lt;partner id&gt; reference), written on
 * the given executor: SwitchRunnable kind 5 hands the write over, SwitchCallback kind 19 does it.
 */
public final class PartnerSendState
{
    public final Object executor;
    public final DatabaseReference ref;
    public final com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerSendState state;

    public PartnerSendState( Object executor, DatabaseReference ref, com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerSendState state )
    {
        this.executor = executor;
        this.ref = ref;
        this.state = state;
    }
}
