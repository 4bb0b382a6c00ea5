/*
 * Callback run when the premium-status query to the cloud backend completes; it copies the first
 * returned entity's id, owner, creator, updater and both timestamps into AccountPreferences. A
 * null or empty result leaves the preferences untouched, and when several entities arrive only the
 * first is used.
 */
package com.zalrano.hydrocoach.sync;

import android.content.Context;

import com.zalrano.hydrocoach.backend.core.CloudCallbackHandler;
import com.zalrano.hydrocoach.backend.core.CloudEntity;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.util.LogUtils;

import java.util.List;

final class SyncHelper$5 extends CloudCallbackHandler<List<CloudEntity>> {

	final Context context;

	SyncHelper$5(Context context) {
		this.context = context;
	}

	@Override
	public void onComplete(List<CloudEntity> result) {
		LogUtils.LOGD("_SYNC", "update isPremium finished");
		if (result != null && result.size() > 0) {
			CloudEntity entity = result.get(0);

			AccountPreferences.getInstance(this.context).setIsPremiumServerId(entity.getId());
			AccountPreferences.getInstance(this.context).setIsPremiumServerOwner(entity.getOwner());
			AccountPreferences.getInstance(this.context).setIsPremiumServerCreatedBy(entity.getCreatedBy());
			// Both timestamps are stored as the millisecond values returned by getTime.
			AccountPreferences.getInstance(this.context).setIsPremiumServerCreatedAt(entity.getCreatedAt().getTime());
			AccountPreferences.getInstance(this.context).setIsPremiumServerUpdatedBy(entity.getUpdatedBy());
			AccountPreferences.getInstance(this.context).setIsPremiumServerUpdatedAt(entity.getUpdatedAt().getTime());
		}
	}
}
