package com.zalrano.hydrocoach.util;

import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * An empty result array, as when the request is interrupted, counts as not granted. So does
     * any single denial.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
