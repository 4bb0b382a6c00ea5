/*
 * Stand-in for Google Fit (play-services-fitness), not served here: DataReadRequest.
 */
package p4;

import java.util.List;

public final class ReadRequest
{
    public final List dataTypes;
    public final long startTime;
    public final long endTime;
    public final int limit;

    /**
     * No aggregation or bucketing, unlike Fit's request.
     */
    ReadRequest( List dataTypes, long startTime, long endTime, int limit )
    {
        this.dataTypes = dataTypes;
        this.startTime = startTime;
        this.endTime = endTime;
        this.limit = limit;
    }
}
