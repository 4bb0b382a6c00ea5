/*
 * Stand-in for Google Fit (play-services-fitness), not served here: DataReadRequest.Builder.
 */
package p4;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;

public final class ReadRequestBuilder
{
    public final ArrayList<DataType> dataTypes = new ArrayList<>();
    public long startTime;
    public long endTime;
    public int limit;

    public ReadRequestBuilder addDataType( DataType dataType )
    {
        if ( !dataTypes.contains( dataType ) )
        {
            dataTypes.add( dataType );
        }
        return this;
    }

    public ReadRequest build()
    {
        // No checks here; Fit's build throws without types or times.
        return new ReadRequest( dataTypes, startTime, endTime, limit );
    }
}
