/*
 * Stand-in for Google Fit (play-services-fitness), not served here: DataSource (type, raw or
 * derived, device, app = the owning package, stream name).
 */
package o4;

import com.google.android.gms.fitness.data.DataType;

public final class DataSource
{
    public final DataType dataType;
    public final int type;
    public final Object device;
    public final PackageSource app;
    public final String streamName;

    public DataSource( DataType dataType, int type, Object device, PackageSource app, String streamName )
    {
        this.dataType = dataType;
        this.type = type;
        this.device = device;
        this.app = app;
        this.streamName = streamName;
    }
}
