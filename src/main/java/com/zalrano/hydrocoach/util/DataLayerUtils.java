/*
 * Helpers for the Wearable data layer. They build wear URIs, load the account name that both watch
 * services use in their data-item paths, and pick one node id from a set of nodes.
 */
package com.zalrano.hydrocoach.util;

import android.net.Uri;
import android.text.TextUtils;

import com.zalrano.hydrocoach.share.a.CurrentAccountPath;
import com.zalrano.hydrocoach.share.b.Logger;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.Set;

public class DataLayerUtils
{
	public static Uri buildWearUri(final String path)
	{
		// The URI carries only the wear scheme and the path, with no node authority.
		return new Uri.Builder().scheme("wear").path(path).build();
	}

	/**
	 * Reads the current-account data item and returns the value stored under the "account" key.
	 * When the buffer checks fail or the value is empty, it returns "guest" instead, so callers
	 * never get null or an empty string.
	 */
	public static String loadAccountName(final GoogleApiClient googleApiClient)
	{
		String accountName = null;

		Uri accountUri = DataLayerUtils.buildWearUri(CurrentAccountPath.currentAccountPath());
		Logger.debug("DataLayerUtils", "tryLoadData() request " + accountUri.getPath());

		DataItemBuffer accountNameItems = (DataItemBuffer) Wearable.DataApi.a(googleApiClient, accountUri).a();
		if (accountNameItems.a().e() && accountNameItems.b() > 0)
		{
			DataMapItem item = DataMapItem.fromDataItem((DataItem) accountNameItems.get(0));
			accountName = item.a().d("account");
			accountNameItems.d_();

			if (TextUtils.isEmpty(accountName))
			{
				Logger.error("DataLayerUtils", "account is empty on watch");
				accountName = "guest";
			}
		}
		else
		{
			Logger.error("DataLayerUtils", "get account failed on watch");
			accountNameItems.d_();
			accountName = "guest";
		}

		return accountName;
	}

	/**
	 * Returns the id of the first node for which node.b() is true, otherwise the id of the last
	 * node iterated, or null for an empty set. Example: with A (false), B (true) and C, the result
	 * is B's id; with only A and C, both false, it is C's id.
	 */
	public static String getNearbyNodeId(final Set<Node> nodes)
	{
		String bestNodeId = null;

		// find a nearby node or pick one arbitrarily
		for (Node node : nodes)
		{
			if (node.b())
			{
				bestNodeId = node.a();
				break;
			}

			bestNodeId = node.a();
		}

		return bestNodeId;
	}
}
