/*
 * Stand-in for Google Fit (play-services-fitness), not served here: Fitness.HistoryApi. The
 * Fitness API is not on this device, so every call completes with API_NOT_CONNECTED.
 */
package n4;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

import p4.DeleteRequest;
import p4.ReadRequest;
import p4.UpdateRequest;

public final class FitApi
{
    public static final FitApi instance = new FitApi();

    /**
     * Ignores each request's contents and the client's state; Fit's history API sends them to the
     * fitness service instead.
     */
    private PendingResult unavailable( GoogleApiClient client )
    {
        return PendingResults.immediatePendingResult( new Status( CommonStatusCodes.API_NOT_CONNECTED ), client );
    }

    public PendingResult insertData( GoogleApiClient client, DataSet dataSet )
    {
        return unavailable( client );
    }

    public PendingResult updateData( GoogleApiClient client, UpdateRequest request )
    {
        return unavailable( client );
    }

    public PendingResult deleteData( GoogleApiClient client, DeleteRequest request )
    {
        return unavailable( client );
    }

    public PendingResult readData( GoogleApiClient client, ReadRequest request )
    {
        return unavailable( client );
    }
}
