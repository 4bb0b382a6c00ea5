package app.service;

import android.content.Intent;

import partner.connection.InitListener;
import partner.connection.PartnerConnection;

/**
 * Waits for one partner connection a start request needs; once it is ready it counts as active
 * and the request goes on with the next partner.
 */
public final class InitCallback implements InitListener
{
    public DataService service;
    public Long time;
    public Intent intent;
    public int startId;

    @Override
    public void onInitFinished( PartnerConnection con, boolean isFirstInit )
    {
        service.activeServices.put( con.getInfo().getUniqueId(), con );
        service.processNextTransaction( time, intent, startId );
    }
}
