package com.zalrano.hydrocoach.obsolete.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.zalrano.hydrocoach.share.utils.BaseLogUtils;

/**
 * The sync adapter that SyncService binds. The drink data moved from the content provider to the
 * realtime database, which syncs itself, so a sync that the system still starts has nothing to do.
 */
@Deprecated
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = BaseLogUtils.makeLogTag(SyncAdapter.class);

    public SyncAdapter(Context context) {
        super(context, true);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        Log.i(TAG, "nothing to sync for " + authority);
    }
}
