/*
 * A Deferred coroutine that other code can fail or await. completeExceptionally wraps the
 * throwable in a FailedResult and returns what makeCompleting reports, and await hands its
 * continuation to awaitInternal and returns that result unchanged.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class DeferredCoroutine extends CoroutineBase2 implements Deferred
{
    public DeferredCoroutine(boolean z)
    {
        super(z);
    }

    public final boolean completeExceptionally(Throwable e)
    {
        return makeCompleting(new FailedResult(e, false));
    }

    @Override
    public final Object await(Continuation continuation)
    {
        Object result = awaitInternal(continuation);
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        return result;
    }
}
