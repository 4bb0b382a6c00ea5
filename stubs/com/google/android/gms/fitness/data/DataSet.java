/*
 * Stand-in for Google Fit (play-services-fitness), not served here: the points of one source;
 * c = the points, l(source) = DataSet.builder(source).
 */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

import e2.DataSetBuilder;
import o4.DataSource;

public final class DataSet
{
    public final DataSource source;
    public final List<DataPoint> c = new ArrayList<>();

    public DataSet( DataSource source )
    {
        this.source = source;
    }

    public static DataSetBuilder l( DataSource source )
    {
        return new DataSetBuilder( source );
    }
}
