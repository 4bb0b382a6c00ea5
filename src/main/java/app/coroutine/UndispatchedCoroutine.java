/*
 * A coroutine whose block starts at once when runBlock is called. The continuation stored by the
 * constructor is intercepted and resumed with Unit through Resumer. If starting throws, the
 * failure is first passed to this coroutine's resumeWith and then rethrown to the caller of
 * runBlock.
 */
package app.coroutine;

import app.dispatch.Resumer;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.DispatchException;

public final class UndispatchedCoroutine extends CoroutineBase
{
    public final Continuation continuation;

    public UndispatchedCoroutine(CoroutineContext context, Function2 function2)
    {
        super(context, false);
        this.continuation = IntrinsicsKt.a(this, this, function2);
    }

    @Override
    public final void runBlock()
    {
        Throwable th;

        try
        {
            Continuation continuation = this.continuation;

            try
            {
                Continuation intercepted = IntrinsicsKt.intercepted(continuation);
                int i = Result.b;
                Resumer.resumeCancellable(Unit.INSTANCE, intercepted);
                return;
            }
            catch (Throwable th2)
            {
                th = th2;

                if (th instanceof DispatchException)
                {
                    // For a DispatchException, the throwable that is reported and rethrown is
                    // taken from its a field, not the wrapper itself.
                    th = ((DispatchException)th).a;
                }

                int i = Result.b;
                // The coroutine is completed with the failure before the same throwable leaves
                // runBlock.
                resumeWith(ResultKt.createFailure(th));
                throw th;
            }
        }
        catch (Throwable th2)
        {
            throw rethrowUnchecked(th2);
        }
    }

    /**
     * The cast to T is erased at run time, so t is thrown exactly as it is, checked or not,
     * without a throws clause on runBlock. The RuntimeException return type only lets callers
     * write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T
    {
        throw (T)t;
    }
}
