/*
 * Stand-in for play-services-base (not served here): turns the result of a completed call into
 * the value of its Task.
 */
package com.google.android.gms.common.internal;

public class PendingResultUtil
{
    public interface ResultConverter
    {
        Object convert( Object result );
    }
}
