/*
 * Feedback dialog that logs an analytics event when it is built, shows reason checkboxes and, on
 * submit, sends a feedback e-mail listing the ticked reasons. Each checkbox listener mirrors its
 * box into a boolean field, and sendFeedbackEmail later reads those fields to build a
 * semicolon-separated body. When "other" is ticked, submit first opens a second dialog for free
 * text, and the e-mail goes out only if that dialog is also submitted. Cancelling or pressing
 * cancel reports RESULT_CANCELED and the host activity's intent to the target fragment, if one is
 * set.
 */
package com.zalrano.hydrocoach.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.util.ExtendedDialogFragment;

public class DislikeDialog extends ExtendedDialogFragment {
    /**
     * Each field mirrors one checkbox and is written only by that box's listener; all start false
     * and none is put in the saved-state bundle. sendFeedbackEmail reads the first six, while
     * otherChecked only decides whether submit asks for free text.
     */
    boolean designChecked = false;
    boolean functionsChecked = false;
    boolean complicatedChecked = false;
    boolean translationChecked = false;
    boolean adsChecked = false;
    boolean reminderChecked = false;
    boolean otherChecked = false;

    public DislikeDialog() {
        super();
    }

    /**
     * Takes no arguments, so every new instance starts with all reason flags false.
     */
    public static DislikeDialog newInstance() {
        return new DislikeDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Passes the target's own request code back with RESULT_CANCELED; getActivity() must be
     * non-null here because its intent is sent as the result data.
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
        // Logs the shown event each time the dialog is built, with the default analytics params
        // added to the bundle first.
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(getContext());
        Context context = getContext();
        Bundle params = new Bundle();
        AnalyticsTracker.addDefaultParams(context, params);
        tracker.logEvent("feedback_dialog_shown", params);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null parent is fine because AlertDialog attaches the view itself through setView.
        View dialogView = inflater.inflate(R.layout.dialog_feedback, null);

        ((CheckBox) dialogView.findViewById(R.id.option_design)).
                setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Keeps designChecked in step with its box; the six listeners below do the
                        // same for their own fields.
                        designChecked = b;
                    }
                });

        ((CheckBox) dialogView.findViewById(R.id.option_functions)).
                setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        functionsChecked = b;
                    }
                });

        ((CheckBox) dialogView.findViewById(R.id.option_complicated)).
                setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        complicatedChecked = b;
                    }
                });

        ((CheckBox) dialogView.findViewById(R.id.option_translation)).
                setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        translationChecked = b;
                    }
                });

        ((CheckBox) dialogView.findViewById(R.id.option_ads)).
                setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        adsChecked = b;
                    }
                });

        ((CheckBox) dialogView.findViewById(R.id.option_reminder)).
                setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        reminderChecked = b;
                    }
                });

        ((CheckBox) dialogView.findViewById(R.id.option_other)).
                setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        otherChecked = b;
                    }
                });
        // No title, and cancelable, so a back press or an outside touch goes to the cancel
        // listener.
        return dialogBuilder.setTitle(null).setView(dialogView)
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
                                // Pressing cancel reports the same RESULT_CANCELED as a cancel;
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
                .setPositiveButton(R.string.dialog_button_submit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // With "other" ticked, the free-text dialog opens first and the
                                // e-mail waits for its submit.
                                if (otherChecked) {
                                    AlertDialog.Builder feedbackDialog = new AlertDialog.Builder(getContext());
                                    final EditText valueInput = (EditText) getActivity().getLayoutInflater().inflate(R.layout.fragment_feedback_input, null);
                                    feedbackDialog
                                            .setTitle("Feedback")
                                            .setView(valueInput)
                                            .setNegativeButton(R.string.dialog_button_cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        // Does nothing, so no e-mail is sent and the reasons
                                                        // ticked in the first dialog are dropped.
                                                        public void onClick(DialogInterface dialog, int id) {
                                                        }
                                                    })
                                            .setPositiveButton(R.string.dialog_button_submit,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // Takes the context from the free-text dialog rather
                                                            // than getContext(), because by now the outer dialog
                                                            // has been dismissed and this fragment may no longer
                                                            // be attached.
                                                            sendFeedbackEmail(((Dialog) dialog).getContext(), valueInput.getText().toString());
                                                        }
                                                    })
                                            .show();

                                } else {
                                    // Passing empty text adds no "other" entry, so an e-mail goes
                                    // out only if at least one of the first six boxes is ticked.
                                    sendFeedbackEmail("");
                                }
                            }
                        })
                .create();
    }

    /**
     * Relies on getContext(), so it is only usable while the fragment is still attached.
     */
    private void sendFeedbackEmail(String other) {
        sendFeedbackEmail(getContext(), other);
    }

    /**
     * Appends each ticked reason's localized label followed by ";". For example, with design and
     * ads ticked and other text "dark mode", the body is "<design>;<ads>;<other>: (dark mode);".
     */
    private void sendFeedbackEmail(Context context, String other) {
        StringBuilder sb = new StringBuilder();
        if (designChecked) sb.append(context.getString(R.string.desc_design))
                .append(";");
        if (functionsChecked) sb.append(context.getString(R.string.desc_functions))
                .append(";");
        if (complicatedChecked) sb.append(context.getString(R.string.desc_complicated))
                .append(";");
        if (translationChecked) sb.append(context.getString(R.string.desc_translation))
                .append(";");
        if (adsChecked) sb.append(context.getString(R.string.desc_ads)).append(";");
        if (reminderChecked) sb.append(context.getString(R.string.desc_reminder)).append(";");
        // TextUtils.isEmpty treats null and "" alike, so either one skips the "other" entry.
        if (!TextUtils.isEmpty(other)) sb.append(context.getString(R.string.desc_other))
                .append(": ")
                .append("(")
                .append(other)
                .append(")")
                .append(";");

        // With nothing appended, the method returns without showing any chooser.
        if (sb.length() != 0) { //user selected at least one option
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@example.com"});
            // The subject is the app name with "_feedback" appended.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + "_feedback");
            emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());

            // Wrapped in a chooser titled from resources, so the user picks the sending app each
            // time.
            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.feedback_email_activity_title)));
        }
    }
}
