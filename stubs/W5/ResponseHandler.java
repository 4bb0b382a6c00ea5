/*
 * Stand-in for play-services-base (not served here): kind 12 is the converter of a call whose
 * Task has no value (PendingResultUtil.toVoidTask).
 */
package W5;

import com.google.android.gms.common.internal.PendingResultUtil;

public class ResponseHandler implements PendingResultUtil.ResultConverter
{
    public final int kind;

    public ResponseHandler( int kind )
    {
        this.kind = kind;
    }

    @Override
    public Object convert( Object result )
    {
        return null;
    }
}
