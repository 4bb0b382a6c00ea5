/*
 * Dialog that logs an analytics event and invites the user to rate the app. Rate opens this
 * package's store page, first through the store app scheme and then, if nothing handles that,
 * through the web URL. Cancelling or pressing cancel reports RESULT_CANCELED and the host
 * activity's intent to the target fragment, if one is set.
 */
package com.zalrano.hydrocoach.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.util.ExtendedDialogFragment;

public class RatingDialog extends ExtendedDialogFragment {

    public RatingDialog() {
        super();
    }

    public static RatingDialog newInstance() {
        return new RatingDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns RESULT_CANCELED with the target's request code; the activity's intent is sent as
     * data, so the activity must still be present.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(),
                    Activity.RESULT_CANCELED,
                    getActivity().getIntent());
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(getContext());
        Context context = getContext();
        Bundle params = new Bundle();
        AnalyticsTracker.addDefaultParams(context, params);
        // Logged each time the dialog is built, with the default analytics params added first.
        tracker.logEvent("rating_dialog_shown", params);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout supplies the dialog body, and the title is cleared below.
        View dialogView = inflater.inflate(R.layout.dialog_rating, null);

        return dialogBuilder
                .setTitle(null)
                .setView(dialogView)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (getTargetFragment() != null) {
                            getTargetFragment().onActivityResult(getTargetRequestCode(),
                                    Activity.RESULT_CANCELED,
                                    getActivity().getIntent());
                        } else {
                            getActivity();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The cancel button reports the same result as a cancel; with no
                                // target nothing happens.
                                if (getTargetFragment() != null) {
                                    getTargetFragment().onActivityResult(getTargetRequestCode(),
                                            Activity.RESULT_CANCELED,
                                            getActivity().getIntent());
                                } else {
                                    getActivity();
                                }
                            }
                        })
                .setPositiveButton(R.string.rating_dialog_action_rate,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Open the store page of this app
                                final String appPackageName = getContext().getPackageName();
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                                    // The click listener runs before AlertDialog dismisses itself,
                                    // so the fragment is still attached for getContext() and
                                    // startActivity.
                                    startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                    try {
                                        // Web fallback built from the same package name, for
                                        // devices with no store app.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        // Neither a store app nor a browser is available
                                    }
                                }
                            }
                        })
                .create();
    }
}
