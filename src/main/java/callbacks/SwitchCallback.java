package callbacks;

import app.tornezo.TorneZo;

import partner.connection.InitListener;
import partner.connection.PartnerConnection;

/**
 * Partner-initialisation callback chosen by kind. Kind 5: a partner connection of a TorneZo run
 * (target) finished initialising; it joins the run's partners and the next partner is taken
 * (extra: the run's scheduleNextTime).
 */
public final class SwitchCallback implements InitListener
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
