/*
 * Stand-in for play-services-base (not served here): the obfuscated status listener that
 * completes a Task from a PendingResult (PendingResultUtil.toTask): the converted result on
 * success, an ApiException with the status otherwise.
 */
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public class C_2 implements PendingResult.StatusListener
{
    private final PendingResult pendingResult;
    private final TaskCompletionSource source;
    private final PendingResultUtil.ResultConverter converter;

    public C_2( PendingResult pendingResult, TaskCompletionSource source, PendingResultUtil.ResultConverter converter )
    {
        this.pendingResult = pendingResult;
        this.source = source;
        this.converter = converter;
    }

    @Override
    public void onComplete( Status status )
    {
        if ( status.isSuccess() )
        {
            source.setResult( converter.convert( pendingResult.await() ) );
        }
        else
        {
            source.setException( new ApiException( status ) );
        }
    }
}
