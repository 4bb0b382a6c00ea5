/*
 * Stand-in for the Google Places SDK (com.google.android.libraries.places:places), not served
 * here: the place picker. Searching needs the Places server, which does not exist here, so the
 * picker ends at once with RESULT_ERROR and a NETWORK_ERROR status.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(Autocomplete.EXTRA_STATUS, new Status(CommonStatusCodes.NETWORK_ERROR, "No Places server"));
        setResult(RESULT_ERROR, result);
        finish();
    }
}
