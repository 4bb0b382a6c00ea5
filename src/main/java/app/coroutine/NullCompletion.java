/*
 * A JobBase that never reports itself cancelled and rethrows every exception passed to
 * handleException. Runtime exceptions and errors are thrown as they are, and any other throwable
 * is wrapped in a RuntimeException.
 */
package app.coroutine;

import kotlin.Unit;

public final class NullCompletion extends JobBase
{
    @Override
    public final boolean isCancelled()
    {
        return false;
    }

    @Override
    public final void handleException(Throwable e)
    {
        Unit unit = Unit.INSTANCE;
        if (e instanceof RuntimeException) throw (RuntimeException) e;
        if (e instanceof Error) throw (Error) e;
        throw new RuntimeException(e);
    }
}
