/*
 * _ID maps to the column id, not to the _id of Android's BaseColumns.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$WearIdColumns {
    String _ID = "id";
}
