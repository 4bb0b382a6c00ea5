/*
 * Stand-in for Google Fit (play-services-fitness), not served here: DataReadResult (the data
 * sets a read returned, and its status).
 */
package q4;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public final class DataReadData implements Result
{
    public final List dataSets;
    private final Status status;

    public DataReadData( List dataSets, Status status )
    {
        this.dataSets = dataSets;
        this.status = status;
    }

    @Override
    public Status getStatus()
    {
        return status;
    }
}
