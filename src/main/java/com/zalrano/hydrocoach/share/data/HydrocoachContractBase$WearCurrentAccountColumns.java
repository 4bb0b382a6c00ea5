/*
 * A single column name, account; identical to the nested WearCurrentAccountColumns.
 */
package com.zalrano.hydrocoach.share.data;

public interface HydrocoachContractBase$WearCurrentAccountColumns {
    String ACCOUNT = "account";
}
