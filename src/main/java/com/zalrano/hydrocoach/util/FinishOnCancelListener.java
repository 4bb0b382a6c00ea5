/*
 * Finishes the given activity when a dialog is cancelled; PlayServicesUtils attaches it to its
 * Play services error dialog.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener
{
	final Activity activity;

	FinishOnCancelListener(final Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(final DialogInterface dialog)
	{
		activity.finish();
	}
}
