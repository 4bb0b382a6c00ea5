/*
 * Stand-in for the Samsung Health Data SDK (com.samsung.android.sdk.healthdata), not served
 * here: the pending result of a request. Requests need a connected store, which this device
 * never has, so no holder is ever handed out; the types are what the app's code names.
 */
package com.samsung.android.sdk.healthdata;

public abstract class HealthResultHolder<T extends HealthResultHolder.BaseResult>
{
    public interface ResultListener<T extends BaseResult>
    {
        void onResult( T result );
    }

    public static class BaseResult
    {
        public static final int STATUS_SUCCESSFUL = 1;
        public static final int STATUS_FAILED = 4;

        private final int status;
        private final int count;

        public BaseResult( int status, int count )
        {
            this.status = status;
            this.count = count;
        }

        public int getStatus()
        {
            return status;
        }

        public int getCount()
        {
            return count;
        }
    }

    public abstract T await();

    public abstract void setResultListener( ResultListener<T> listener );
}
