/*
 * Checks Google Play services availability for an activity. For four listed error codes it shows
 * the library's error dialog, and cancelling that dialog finishes the activity.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesUtils
{
	/**
	 * Verify that Google Play services is available
	 * before accessing the Google APIs
	 */
	public static boolean checkPlayServices(final Activity contextActivity)
	{
		// Only SUCCESS sets the result to true. The four listed errors show a dialog and still
		// return false, and any other code returns false without a dialog.
		boolean result = false;
		int status = GooglePlayServicesUtil.a(contextActivity);

		switch (status)
		{
		case ConnectionResult.SUCCESS:
			result = true;
			break;
		case ConnectionResult.SERVICE_MISSING:
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
		case ConnectionResult.SERVICE_INVALID:
		case ConnectionResult.SERVICE_DISABLED:

			// Cancelling this dialog finishes the calling activity through FinishOnCancelListener.
			Dialog dialogErrorOnPlayServices = GooglePlayServicesUtil.a(status, contextActivity, 0);
			dialogErrorOnPlayServices.setOnCancelListener(new FinishOnCancelListener(contextActivity));

			dialogErrorOnPlayServices.show();
			break;
		default:
			break;
		}

		return result;
	}
}
