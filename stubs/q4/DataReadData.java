/*
 * Stand-in for Google Fit (play-services-fitness), not served here: DataReadResult (the data
 * sets a read returned).
 */
package q4;

import java.util.List;

public final class DataReadData
{
    public final List dataSets;

    public DataReadData( List dataSets )
    {
        this.dataSets = dataSets;
    }
}
