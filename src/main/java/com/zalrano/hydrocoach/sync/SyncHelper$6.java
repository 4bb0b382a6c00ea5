/*
 * Callback for the cup theme purchase query. A non-empty result resets the retry counter to -1 and
 * stores each entity's server metadata in AccountPreferences, keyed by its Sku. An error caused by
 * insufficient permission records one more retry than the count the callback was created with;
 * other errors only go through the base handler.
 */
package com.zalrano.hydrocoach.sync;

import android.content.Context;
import android.text.TextUtils;

import com.zalrano.hydrocoach.backend.core.CloudCallbackHandler;
import com.zalrano.hydrocoach.backend.core.CloudEntity;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.util.LogUtils;

import java.io.IOException;
import java.util.List;

final class SyncHelper$6 extends CloudCallbackHandler<List<CloudEntity>> {

	final Context context;
	/**
	 * Retry count captured when the request was made; onError stores this value plus one rather
	 * than reading the current preference.
	 */
	final int syncRetries;

	SyncHelper$6(Context context, int syncRetries) {
		this.context = context;
		this.syncRetries = syncRetries;
	}

	@Override
	public void onComplete(List<CloudEntity> result) {
		LogUtils.LOGD("_SYNC", "update cupThemePurchase finished");

		if (result != null && result.size() > 0) {
			// The -1 is written before the loop, so the reset happens even when every entity has
			// an empty Sku.
			AccountPreferences.getInstance(this.context).setCupThemePurchaseSyncRetries(-1);

			for (CloudEntity entity : result) {
				String sku = entity.get("Sku").toString();
				// Entities with an empty Sku are skipped because the Sku is the key for every
				// stored value.
				if (!TextUtils.isEmpty(sku)) {
					AccountPreferences.getInstance(this.context).setCupThemePurchaseServerId(
							entity.getId(), sku);
					AccountPreferences.getInstance(this.context).setCupThemePurchaseServerOwner(
							entity.getOwner(), sku);
					AccountPreferences.getInstance(this.context).setCupThemePurchaseServerCreatedBy(
							entity.getCreatedBy(), sku);
					AccountPreferences.getInstance(this.context).setCupThemePurchaseServerCreatedAt(
							entity.getCreatedAt().getTime(), sku);
					AccountPreferences.getInstance(this.context).setCupThemePurchaseServerUpdatedBy(
							entity.getUpdatedBy(), sku);
					AccountPreferences.getInstance(this.context).setCupThemePurchaseServerUpdatedAt(
							entity.getUpdatedAt().getTime(), sku);
				}
			}
		}
	}

	@Override
	public void onError(IOException exception) {
		// The base handler runs for every error; a null or empty result in onComplete, by
		// contrast, leaves the counter unchanged.
		super.onError(exception);

		// Increase sync retry counter
		if (SyncHelper.isInsufficientPermissionException(exception)) {
			AccountPreferences.getInstance(this.context).setCupThemePurchaseSyncRetries(
					this.syncRetries + 1);
		}
	}
}
