/*
 * Stand-in for Google Fit (play-services-fitness), not served here: DataSet.Builder.
 */
package e2;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;

import o4.DataSource;

public final class DataSetBuilder
{
    private final DataSet dataSet;

    public DataSetBuilder( DataSource source )
    {
        this.dataSet = new DataSet( source );
    }

    public DataSetBuilder add( DataPoint point )
    {
        // Adds without checks; Fit throws when the point's source differs.
        dataSet.c.add( point );
        return this;
    }

    public DataSet build()
    {
        return dataSet;
    }
}
