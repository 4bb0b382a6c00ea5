/*
 * Turns a stored completion value into a kotlin Result payload. A FailedResult becomes a failure
 * that holds its exception, and any other value, null included, is returned as a success value.
 */
package app.coroutine;

import kotlin.Result;
import kotlin.ResultKt;

public abstract class ResultUnwrapper
{
    public static final Object unwrapResult(Object result)
    {
        if (result instanceof FailedResult)
        {
            int i = Result.b;
            return ResultKt.createFailure(((FailedResult) result).exception);
        }
        else
        {
            int i = Result.b;
            return result;
        }
    }
}
