/*
 * Stand-in for the Samsung Health Data SDK (com.samsung.android.sdk.healthdata), not served
 * here: reads and writes of health records. Every request needs a connected store and throws
 * IllegalStateException otherwise; the request builders keep what they are given.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each request method first calls HealthDataStore.checkConnected. This stub's store never reports
 * itself connected, so each call throws IllegalStateException before its null return, and no
 * HealthResultHolder ever reaches a caller.
 */
public class HealthDataResolver
{
    public static class Filter
    {
        public final String property;
        public final Object value;

        private Filter( String property, Object value )
        {
            this.property = property;
            this.value = value;
        }

        public static Filter eq( String property, Object value )
        {
            return new Filter( property, value );
        }
    }

    public static class InsertRequest
    {
        final String dataType;
        final List<HealthData> data = new ArrayList<>();

        InsertRequest( String dataType )
        {
            this.dataType = dataType;
        }

        public void addHealthData( HealthData healthData )
        {
            data.add( healthData );
        }

        public static class Builder
        {
            private String dataType;

            public Builder setDataType( String dataType )
            {
                this.dataType = dataType;
                return this;
            }

            public InsertRequest build()
            {
                return new InsertRequest( dataType );
            }
        }
    }

    public static class UpdateRequest
    {
        final String dataType;
        final Filter filter;
        final HealthData data;

        UpdateRequest( String dataType, Filter filter, HealthData data )
        {
            this.dataType = dataType;
            this.filter = filter;
            this.data = data;
        }

        public static class Builder
        {
            private String dataType;
            private Filter filter;
            private HealthData data;

            public Builder setDataType( String dataType )
            {
                this.dataType = dataType;
                return this;
            }

            public Builder setFilter( Filter filter )
            {
                this.filter = filter;
                return this;
            }

            public Builder setHealthData( HealthData data )
            {
                this.data = data;
                return this;
            }

            public UpdateRequest build()
            {
                return new UpdateRequest( dataType, filter, data );
            }
        }
    }

    public static class DeleteRequest
    {
        final String dataType;
        final Filter filter;

        DeleteRequest( String dataType, Filter filter )
        {
            this.dataType = dataType;
            this.filter = filter;
        }

        public static class Builder
        {
            private String dataType;
            private Filter filter;

            public Builder setDataType( String dataType )
            {
                this.dataType = dataType;
                return this;
            }

            public Builder setFilter( Filter filter )
            {
                this.filter = filter;
                return this;
            }

            public DeleteRequest build()
            {
                return new DeleteRequest( dataType, filter );
            }
        }
    }

    public static class ReadRequest
    {
        final String dataType;
        final String[] properties;
        final long timeAfter;
        final long timeBefore;

        ReadRequest( String dataType, String[] properties, long timeAfter, long timeBefore )
        {
            this.dataType = dataType;
            this.properties = properties;
            this.timeAfter = timeAfter;
            this.timeBefore = timeBefore;
        }

        public static class Builder
        {
            private String dataType;
            private String[] properties;
            private long timeAfter;
            private long timeBefore;

            public Builder setDataType( String dataType )
            {
                this.dataType = dataType;
                return this;
            }

            public Builder setProperties( String[] properties )
            {
                this.properties = properties;
                return this;
            }

            public Builder setTimeAfter( long time )
            {
                this.timeAfter = time;
                return this;
            }

            public Builder setTimeBefore( long time )
            {
                this.timeBefore = time;
                return this;
            }

            public ReadRequest build()
            {
                return new ReadRequest( dataType, properties, timeAfter, timeBefore );
            }
        }
    }

    public static class ReadResult extends HealthResultHolder.BaseResult implements Iterable<HealthData>
    {
        private final List<HealthData> data;

        public ReadResult( List<HealthData> data, int status )
        {
            super( status, data == null ? 0 : data.size() );
            this.data = data == null ? new ArrayList<HealthData>() : data;
        }

        @Override
        public Iterator<HealthData> iterator()
        {
            return data.iterator();
        }

        /**
         * The body is empty here; the SDK's close releases the data the result holds.
         */
        public void close()
        {
        }
    }

    private final HealthDataStore store;

    /**
     * The Handler argument is ignored here; in the SDK it sets the thread on which result
     * callbacks run.
     */
    public HealthDataResolver( HealthDataStore store, Handler handler )
    {
        this.store = store;
    }

    public HealthResultHolder<HealthResultHolder.BaseResult> insert( InsertRequest request )
    {
        HealthDataStore.checkConnected( store );
        return null;
    }

    public HealthResultHolder<HealthResultHolder.BaseResult> update( UpdateRequest request )
    {
        HealthDataStore.checkConnected( store );
        return null;
    }

    public HealthResultHolder<HealthResultHolder.BaseResult> delete( DeleteRequest request )
    {
        HealthDataStore.checkConnected( store );
        return null;
    }

    public HealthResultHolder<ReadResult> read( ReadRequest request )
    {
        HealthDataStore.checkConnected( store );
        return null;
    }
}
