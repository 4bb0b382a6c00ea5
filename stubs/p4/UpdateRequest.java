/*
 * Stand-in for Google Fit (play-services-fitness), not served here: DataUpdateRequest.
 */
package p4;

import com.google.android.gms.fitness.data.DataSet;

public final class UpdateRequest
{
    public final long startTimeMillis;
    public final long endTimeMillis;
    public final DataSet dataSet;

    /**
     * The callback is dropped; Fit's request keeps it.
     */
    public UpdateRequest( long startTimeMillis, long endTimeMillis, DataSet dataSet, Object callback )
    {
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
        this.dataSet = dataSet;
    }
}
