/*
 * Stand-in for Google Fit (play-services-fitness), not served here: one point of a data source.
 * a_3 = the source, b = end time and c = start time in nanoseconds, l(field) = the field's value.
 */
package com.google.android.gms.fitness.data;

import java.util.HashMap;

import o4.DataField;
import o4.DataSource;
import o4.FieldValue;

public final class DataPoint
{
    public final DataSource a_3;
    public long b;
    public long c;
    private final HashMap<DataField, FieldValue> values = new HashMap<>();

    public DataPoint( DataSource source )
    {
        this.a_3 = source;
    }

    public FieldValue l( DataField field )
    {
        FieldValue value = values.get( field );
        if ( value == null )
        {
            value = new FieldValue( field.format );
            values.put( field, value );
        }
        return value;
    }
}
