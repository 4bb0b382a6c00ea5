/*
 * Receives server cup theme purchases; purchases is null when succeeded is false.
 */
package com.zalrano.hydrocoach.sync;

import com.zalrano.hydrocoach.iap.IapProduct;

import java.util.List;

public interface SyncHelper$ServerCupThemePurchaseListener {
	public void onServerCupThemePurchasesLoaded(boolean succeeded, List<IapProduct> purchases);
}
