/*
 * Projection selecting a row's local _id and its server_id.
 */
package com.zalrano.hydrocoach.sync;

public interface SyncHelper$DeleteDataQuery {
	public static final String[] PROJECTION = new String[] { "_id", "server_id" };
}
