/*
 * Collects the public name that a user shows to others and saves it together with their profile.
 * Inputs stay disabled, with the progress view shown, until the security check of
 * BaseSecurityActivity calls onAuthenticated; then the field is prefilled and the buttons work.
 * Submitting disables everything again and validates the name. It then reads .info/connected once,
 * and NameConnectionCheckListener carries on from there to saveProfile, whose completion either
 * finishes with RESULT_OK or re-enables the inputs with an error. A failed validation,
 * showStartError and showOfflineError each call enableInputs, so the user can try again.
 */
package com.zalrano.hydrocoach.ui.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrano.hydrocoach.data.ChallengeRepository;
import app.runtime.AppConfig;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.EntryFlags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.ui.BaseSecurityActivity;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

public class PublicNameActivity extends BaseSecurityActivity implements View.OnClickListener, View.OnFocusChangeListener {

    public TextInputLayout nameLayout;
    private EditText nameEditText;
    private Button   finishButton;
    private Button   cancelButton;
    private View     progressView;
    /**
     * Built once in the constructor, so enableInputs can attach the same instance each time it
     * runs.
     */
    private TextView.OnEditorActionListener editorActionListener;
    private NameValidator nameValidator;

    public PublicNameActivity() {
        super("PublicUserNameActivity");
        editorActionListener = new EditorActionHandler(this);
    }

    public static Intent createIntent(final Context context) {
        return new Intent(context, PublicNameActivity.class);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_public_user_name);

        nameEditText = (EditText) findViewById(R.id.name);
        nameLayout = (TextInputLayout) findViewById(R.id.name_layout);

        nameValidator = new NameValidator(nameLayout);

        finishButton = (Button) findViewById(R.id.finish_name_button);
        cancelButton = (Button) findViewById(R.id.cancel_name_button);
        progressView = findViewById(R.id.progress);

        nameLayout.setErrorTextAppearance(R.style.EditTextErrorInfo);
        // The error slot starts out holding the entry description; NameValidator replaces it or
        // clears it once the name is checked.
        nameLayout.setError(getString(R.string.challenge_enter_name_desc));

        // Inputs stay off until onAuthenticated; initSecurity here and checkSecurity in onResume
        // drive that call.
        disableInputs();

        initSecurity();
    }

    @Override
    public void onResume() {
        super.onResume();

        checkSecurity();
    }

    @Override
    public final void onSessionReady() {
    }

    @Override
    public final void onAuthenticated() {
        // The prefill prefers the tracker profile's name and falls back to the account name; when
        // both are empty the field is left as it is.
        String name = AppConfig.getTracker().getProfile().getName();
        if (TextUtils.isEmpty(name)) {
            name = ChallengeRepository.getAccountName();
        }

        if (!TextUtils.isEmpty(name)) {
            nameEditText.setText(name);
        }

        enableInputs();
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        // Validation runs only when focus leaves the name field, so no error appears while the
        // user is still typing.
        if (hasFocus)
            return;

        if (view.getId() == R.id.name) {
            nameValidator.validate(nameEditText.getText());
        }
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.finish_name_button) {
            submitName();
        } else if (id == R.id.cancel_name_button) {
            // Disabling first detaches the click listeners, so a second tap cannot act while the
            // screen closes.
            disableInputs();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Detaching the listeners as well as disabling the views keeps submitName from running twice
     * while a save is in flight; enableInputs undoes exactly these steps.
     */
    private void disableInputs() {
        nameEditText.setOnFocusChangeListener(null);
        cancelButton.setOnClickListener(null);
        finishButton.setOnClickListener(null);
        nameEditText.setOnEditorActionListener(null);

        nameEditText.setEnabled(false);
        finishButton.setEnabled(false);
        cancelButton.setEnabled(false);

        cancelButton.setVisibility(View.INVISIBLE);
        finishButton.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    public final void enableInputs() {
        nameEditText.setOnFocusChangeListener(this);
        cancelButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        nameEditText.setOnEditorActionListener(editorActionListener);

        nameEditText.setEnabled(true);
        finishButton.setEnabled(true);
        cancelButton.setEnabled(true);

        cancelButton.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);

        // The select-all is posted, so it runs after the setSelection below and the whole name
        // ends up selected, unless the activity is finishing by then.
        postSelectAll(nameEditText);

        if (!TextUtils.isEmpty(nameEditText.getText())) {
            nameEditText.setSelection(nameEditText.getText().length());
        }
    }

    private void postSelectAll(final View view) {
        view.post(new SelectAllRunnable(this, view));
    }

    final void submitName() {
        // Inputs go off before validation; a rejected name turns them back on with the validator's
        // error showing.
        disableInputs();
        final String name = nameEditText.getText().toString();
        if (!nameValidator.validate(name)) {
            enableInputs();
            return;
        }

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        // .info/connected is the database client's own location for its connection state; the
        // listener reads it once and goes on toward the save from there.
        final DatabaseReference connectedRef = database.getReference(".info/connected");
        connectedRef.addListenerForSingleValueEvent(new NameConnectionCheckListener(this, name));
    }

    public final void showStartError() {
        nameLayout.setError(getString(R.string.intro_start_now_failed));
        enableInputs();
    }

    static void showOfflineError(final PublicNameActivity activity) {
        activity.nameLayout.setError(activity.getString(R.string.intro_offline));
        activity.enableInputs();
    }

    // Writes the public entry, the profile and the flags of the current user in one update.
    public static void saveProfile(final PublicNameActivity activity, final PublicUser publicEntry,
            final EntryFlags flags, final UserProfile profile) {
        final DatabaseReference reference = ChallengeRepository.getRootReference();
        final String userId = ChallengeRepository.getUserId();
        // Without a signed-in user id there is no path to write to, so the save stops with the
        // start error and input is enabled again.
        if (userId == null) {
            activity.showStartError();
            return;
        }

        // updateChildren stores all three paths in one multi-location update, so the public entry,
        // profile and flags are written together or not at all. Keys are paths under the root
        // reference; for user id "u1" the flags go to "users/u1/prf/flg".
        final HashMap<String, Object> updates = new HashMap<>();
        updates.put("pub/users/" + userId + "/", publicEntry);
        updates.put("users/" + userId + "/prf/prof", profile);
        updates.put("users/" + userId + "/prf/flg", flags);
        reference.updateChildren(updates).addOnCompleteListener(new ProfileSaveCompleteListener(activity, flags, profile));
    }
}
