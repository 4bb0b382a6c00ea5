/*
 * Stand-in for Google Fit (play-services-fitness), not served here: DataReadResponse, the
 * Response of a read; a = the DataReadData it wraps.
 */
package q4;

import com.google.android.gms.common.api.Response;

public final class DataReadResult extends Response<DataReadData>
{
    public Object a;

    @Override
    public void setResult( DataReadData result )
    {
        super.setResult( result );
        a = result;
    }
}
