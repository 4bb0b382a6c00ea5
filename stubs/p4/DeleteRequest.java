/*
 * Stand-in for Google Fit (play-services-fitness), not served here: DataDeleteRequest.
 */
package p4;

import java.util.List;

public final class DeleteRequest
{
    public final long startTimeMillis;
    public final long endTimeMillis;
    public final List dataSources;
    public final List dataTypes;
    public final List sessions;

    /**
     * The four flags and the callback are dropped; Fit's request keeps them.
     */
    public DeleteRequest( long startTimeMillis, long endTimeMillis, List dataSources, List dataTypes, List sessions,
                          boolean deleteAllData, boolean deleteAllSessions, boolean deleteByTimeRange, boolean deleteByIds, Object callback )
    {
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
        this.dataSources = dataSources;
        this.dataTypes = dataTypes;
        this.sessions = sessions;
    }
}
