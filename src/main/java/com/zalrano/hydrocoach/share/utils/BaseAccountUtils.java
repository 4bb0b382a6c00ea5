/*
 * Treats an account id as authenticated only when it is non-empty and not the guest marker.
 */
package com.zalrano.hydrocoach.share.utils;

import android.text.TextUtils;

public class BaseAccountUtils {

    public static boolean isAuthenticated(String accountId) {
        return !TextUtils.isEmpty(accountId) &&
                !BaseConsts.EMPTY_ACCOUNT.equals(accountId);
    }

}
