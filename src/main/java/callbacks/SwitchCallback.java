package callbacks;

import app.tornezo.TorneZo;

import partner.PartnerSendState;
import partner.connection.InitListener;
import partner.connection.PartnerConnection;

/**
 * Partner callback chosen by kind. Kind 5: a partner connection of a TorneZo run (target)
 * finished initialising; it joins the run's partners and the next partner is taken (extra: the
 * run's scheduleNextTime). Kind 19, run on an executor: the send state of a PartnerSendState
 * (target) is written.
 */
public final class SwitchCallback implements InitListener, Runnable
{
    public final int kind;
    public final Object target;
    public final Object extra;

    public SwitchCallback( int kind, Object target, Object extra )
    {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    public SwitchCallback( Object target, int kind )
    {
        this( kind, target, null );
    }

    @Override
    public void run()
    {
        PartnerSendState send = (PartnerSendState) target;
        send.ref.setValue( send.state );
    }

    @Override
    public void onInitFinished( PartnerConnection con, boolean isFirstInit )
    {
        TorneZo crud = (TorneZo) target;
        if ( crud.isNotReady() ) {
            return;
        }
        crud.partners.put( con.getInfo().getUniqueId(), con );
        crud.initNextPartner( (Long) extra );
    }
}
