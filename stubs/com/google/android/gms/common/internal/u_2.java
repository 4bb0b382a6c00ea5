/*
 * Stand-in for play-services-base (not served here): the obfuscated converter that puts a call's
 * result into the response object it was built with.
 */
package com.google.android.gms.common.internal;

import q4.DataReadResult;

public class u_2 implements PendingResultUtil.ResultConverter
{
    private final DataReadResult response;

    public u_2( DataReadResult response )
    {
        this.response = response;
    }

    @Override
    public Object convert( Object result )
    {
        response.a = result;
        return response;
    }
}
