/*
 * First step of the rating flow: it logs an analytics event, then asks whether the user likes the
 * app through a layout with yes and no areas. Yes opens RatingDialog and no opens DislikeDialog,
 * each only if the fragment manager holds no fragment with that tag, and this dialog then
 * dismisses itself. Cancelling or pressing cancel reports RESULT_CANCELED and the host activity's
 * intent to the target fragment, if one is set.
 */
package com.zalrano.hydrocoach.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.util.ExtendedDialogFragment;

public class LikeAppDialog extends ExtendedDialogFragment {

    public LikeAppDialog() {
        super();
    }

    public static LikeAppDialog newInstance() {
        return new LikeAppDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Passes the target's request code back with RESULT_CANCELED; needs a non-null activity
     * because its intent is the result data.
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
        // Logged on every build of the dialog, after the default analytics params are added.
        tracker.logEvent("like_app_dialog_shown", params);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because AlertDialog attaches it through setView.
        View dialogView = inflater.inflate(R.layout.dialog_like_app, null);

        dialogView.findViewById(R.id.yes_container).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Looks up the literal tag "RatingDialog", which matches the tag given at
                        // show because RatingDialog.class.getSimpleName() is that same string.
                        // Renaming the class would make this duplicate check miss.
                        RatingDialog ratingDialog =
                                (RatingDialog) getFragmentManager().findFragmentByTag("RatingDialog");
                        //if rating dialog not already opening then opening it
                        if (ratingDialog == null) {
                            DialogFragment dialog = RatingDialog.newInstance();
                            // Shown through the same fragment manager that the lookup above
                            // searched.
                            dialog.show(getFragmentManager(), RatingDialog.class.getSimpleName());
                        }
                        // Dismisses in either case, so this dialog closes even when a rating
                        // dialog was already open.
                        dismiss();
                    }
                });

        dialogView.findViewById(R.id.no_container).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Same tag rule as above: "DislikeDialog" equals
                        // DislikeDialog.class.getSimpleName(), the tag used at show.
                        DislikeDialog dislikeDialog =
                                (DislikeDialog) getFragmentManager().findFragmentByTag("DislikeDialog");
                        //if dislike dialog not already opening then opening it
                        if (dislikeDialog == null) {
                            DialogFragment dialog = DislikeDialog.newInstance();
                            dialog.show(getFragmentManager(), DislikeDialog.class.getSimpleName());
                        }
                        // Closes this dialog once the dislike dialog has been shown or was already
                        // present.
                        dismiss();
                    }
                });

        // The title formats the app name into the question string resource.
        return dialogBuilder
                .setTitle(getString(R.string.you_like_dialog_title, getString(R.string.app_name)))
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
                                // Pressing cancel reports the same cancel result as backing out;
                                // with no target fragment nothing is reported.
                                if (getTargetFragment() != null) {
                                    getTargetFragment().onActivityResult(getTargetRequestCode(),
                                            Activity.RESULT_CANCELED,
                                            getActivity().getIntent());
                                } else {
                                    getActivity();
                                }
                            }
                        })
                .create();
    }
}
