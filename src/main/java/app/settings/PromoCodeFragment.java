/*
 * Lets the user redeem a promo code that unlocks paid features. Unless everything is already
 * unlocked, onCreateView subscribes to the Firebase "promo-code" node, the connection-state
 * reference and the connectivity broadcast. onDataChange stores connected and promoCode and
 * reveals the form once both are known. submitPromoCode matches the typed text against the codes
 * in promoCode and unlocks each matching ProFeature through Preconditions.unlockFromPromo. It then
 * refreshes widgets and the permanent notification. updateView, showError and showMessage switch
 * between the loading, content and error panels, and onDestroy removes the receiver and both
 * listeners.
 */
package app.settings;

import app.data.Preconditions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.billing.ProFeature;
import app.database.DatabaseClient;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import app.intake.tasks.InputWatcher;
import app.runtime.AppConfig;
import app.runtime.IntakeTracker;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PromoCode;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class PromoCodeFragment extends BasePrefFragment implements ValueEventListener {

    public View snackbarAnchor;
    public View loadingView;
    public ViewGroup contentLayout;
    public EditText codeInput;
    public Button submitButton;
    public TextView messageText;
    public ViewGroup errorLayout;
    public ImageView errorImage;
    public TextView errorTitle;
    public TextView errorSubtitle;
    public Button errorButton;
    public TextView infoText;

    /**
     * Three states: null until the first connection report arrives, then true or false.
     * onDataChange waits for non-null before first showing the form.
     */
    public Boolean connected = null;
    public PromoCode promoCode = null;
    /**
     * Guards onDataChange so the initial reveal of the form happens only once, when both connected
     * and promoCode are known.
     */
    public boolean promoLoaded = false;
    /**
     * Registered in onCreateView and unregistered in onDestroy.
     */
    public final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(this, 0);

    /**
     * Runs the whole redemption. It checks readiness, empty input, connection and expiry in that
     * order, then maps the code to features. Every failure path ends in showMessage or updateView,
     * so the loading panel shown below is always replaced.
     */
    public static void submitPromoCode(PromoCodeFragment fragment) {
        String code = fragment.codeInput.getText().toString().trim();
        if (!AppConfig.isReady()) {
            fragment.showMessage(R.string.promo_code_error);
            return;
        }

        // An empty code only marks the field with an error; nothing is sent or unlocked.
        if (TextUtils.isEmpty(code)) {
            String error = fragment.getString(R.string.promo_code_empty);
            fragment.codeInput.setError(error);
            fragment.updateView();
            return;
        }

        // The loading panel is shown before the remaining checks; showMessage and updateView later
        // restore the content panel.
        fragment.loadingView.setVisibility(View.VISIBLE);
        fragment.contentLayout.setVisibility(View.GONE);
        fragment.errorLayout.setVisibility(View.GONE);
        fragment.infoText.setVisibility(View.GONE);

        if (!fragment.connected) {
            fragment.showMessage(R.string.no_connection_promo_code);
            return;
        }

        // Without a parsable validUntil the code cannot be checked, and the attempt fails with
        // promo_code_error.
        PromoCode currentPromoCode = fragment.promoCode;
        DateTime validUntilDate = null;
        if (currentPromoCode != null) {
            String validUntil = currentPromoCode.getValidUntil();
            if (validUntil != null) {
                validUntil = validUntil.trim();
            }
            if (!TextUtils.isEmpty(validUntil)) {
                try {
                    // validUntil is given as day.month.year
                    String[] parts = validUntil.split("\\.");
                    // Splitting on a literal dot gives parts[0] as day, parts[1] as month and
                    // parts[2] as year. A string with fewer than three parts or non-numeric parts
                    // throws and is caught below, leaving validUntilDate null.
                    validUntilDate = new DateTime().withTimeAtStartOfDay().withDate(Integer.valueOf(parts[2]), Integer.valueOf(parts[1]), Integer.valueOf(parts[0]));
                } catch (Exception ex) {
                    Log.e("PrefFragmentPromoCode", "error parsing validUntil from PromoCode: " + validUntil, ex);
                    com.bumptech.glide.c_2.s(ex);
                }
            }
        }

        if (validUntilDate == null) {
            fragment.showMessage(R.string.promo_code_error);
        } else if (new DateTime().isAfter(validUntilDate.millisOfDay().withMaximumValue())) {
            String error = fragment.getString(R.string.promo_code_invalid);
            fragment.codeInput.setError(error);
            fragment.updateView();
        } else {
            PromoCode activeCode = fragment.promoCode;
            ArrayList<ProFeature> features = new ArrayList<>();
            // Matching is exclusive in order: the pro code wins, then the ads code, and only
            // otherwise the theme codes. An all-themes code matches all three theme checks and
            // adds three features.
            if (TextUtils.equals(code, activeCode.getPro())) {
                features.add(ProFeature.PRO);
            } else if (TextUtils.equals(code, activeCode.getAds())) {
                ProFeature feature = ProFeature.NO_ADS;
                features.add(feature);
                IntakeTracker tracker = AppConfig.getTracker();
                // When this unlock returns true, widgets and the notification are refreshed right
                // away. The shared loop below calls unlockFromPromo again for the same feature.
                if (Preconditions.unlockFromPromo(fragment.requireContext(), tracker.userData, tracker.userId, feature, code)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("UPDATE_ALL_WIDGETS", true);
                    bundle.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
                    Context context = fragment.requireContext();
                    context.getApplicationContext().startService(UpdatePeripheryService.createIntent(context, bundle));
                }
            } else {
                if (TextUtils.equals(code, activeCode.getAllThemes()) || TextUtils.equals(code, activeCode.getThemeBubble())) {
                    features.add(ProFeature.CUP_THEME_BUBBLE);
                }
                if (TextUtils.equals(code, activeCode.getAllThemes()) || TextUtils.equals(code, activeCode.getThemeCrunch())) {
                    features.add(ProFeature.CUP_THEME_CRUNCH);
                }
                if (TextUtils.equals(code, activeCode.getAllThemes()) || TextUtils.equals(code, activeCode.getThemePinki())) {
                    features.add(ProFeature.CUP_THEME_PINKI);
                }
            }

            // No match in any branch means the code is wrong for the current promo set.
            if (features.size() <= 0) {
                String error = fragment.getString(R.string.promo_code_invalid);
                fragment.codeInput.setError(error);
                fragment.updateView();
            } else {
                IntakeTracker tracker = AppConfig.getTracker();
                // Each feature is unlocked separately with the same code and user, then the
                // periphery service and the host activity are told about the new purchases.
                for (ProFeature feature : features) {
                    Preconditions.unlockFromPromo(fragment.requireContext(), tracker.userData, tracker.userId, feature, code);
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("UPDATE_ALL_WIDGETS", true);
                bundle.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
                Context context = fragment.requireContext();
                context.getApplicationContext().startService(UpdatePeripheryService.createIntent(context, bundle));
                fragment.hostActivity.onPurchasesUpdated();
                fragment.showMessage(R.string.promo_code_activated);
            }
        }
    }

    @NonNull
    @Override
    public final String getFragmentTag() {
        return "PrefFragmentHelp";
    }

    @NonNull
    @Override
    public final String getKey() {
        return "PrefFragmentPromoCode";
    }

    @NonNull
    @Override
    public final String getTitle() {
        return getString(R.string.pref_title_promo_code_activation);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view returned by the superclass is discarded; this fragment inflates its own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.preference_promo_code, container, false);
        snackbarAnchor = view.findViewById(R.id.container_snackbar_anchor);
        loadingView = view.findViewById(R.id.container_loading);

        contentLayout = view.findViewById(R.id.layout_content);
        codeInput = contentLayout.findViewById(R.id.input_promo_code);
        submitButton = contentLayout.findViewById(R.id.button_promo_code_submit);
        messageText = contentLayout.findViewById(R.id.text_promo_code_message);

        errorLayout = view.findViewById(R.id.container_error);
        errorImage = errorLayout.findViewById(R.id.image_error);
        errorTitle = errorLayout.findViewById(R.id.text_error_title);
        errorSubtitle = errorLayout.findViewById(R.id.text_error_subtitle);
        errorButton = errorLayout.findViewById(R.id.button_error);

        infoText = view.findViewById(R.id.text_promo_code_info);
        infoText.setText(R.string.promo_code_info);

        // True unless the config is ready, ads are off and both pro features and all themes are
        // owned. In that case nothing is left to unlock, so the fixed message panel is shown and
        // no listeners or receiver are registered.
        boolean showError = !AppConfig.isReady() || UserData.getShowAds(AppConfig.getTracker().userData)
            || !UserData.getHasProFeatures(AppConfig.getTracker().userData)
            || !UserData.getHasAllThemes(AppConfig.getTracker().userData);

        if (!showError) {
            showError(getString(R.string.no_promocode_necessary));
            return view;
        }

        submitButton.setOnClickListener(new ClickDispatcher(this, 1));

        codeInput.addTextChangedListener(new InputWatcher(this, 1));

        codeInput.setOnEditorActionListener(new PrefEditorActionListener(this, 0));

        // The form stays hidden behind the loading panel until onDataChange has both the
        // connection state and the promo data.
        loadingView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);

        // Checked once up front; later changes arrive through connectivityReceiver and the
        // connected reference.
        refreshConnection();

        Context context = getActivity();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, filter);

        // The fragment is the listener for both references. onDataChange tells them apart by the
        // snapshot key.
        DatabaseClient.getRoot().child("promo-code").addValueEventListener(PromoCodeFragment.this);
        DatabaseClient.getInfo().getConnectedRef().addValueEventListener(PromoCodeFragment.this);

        return view;
    }

    @Override
    public final void onNewIntent(@NonNull Intent intent) {
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        final DatabaseReference reference = dataSnapshot.getRef();
        final String key = reference.getKey();
        // The connected reference reports the database link state. A null value counts as
        // disconnected, and each change immediately updates the message or the view.
        if (TextUtils.equals(key, "connected")) {
            Boolean value = dataSnapshot.getValue(Boolean.class);
            this.connected = (value != null && value);
            if (!this.connected) {
                showMessage(R.string.no_connection_promo_code);
            } else {
                updateView();
            }
        } else if (TextUtils.equals(key, "promo-code")) {
            this.promoCode = dataSnapshot.getValue(PromoCode.class);
        }

        // Runs once, when the first snapshot of the second source arrives. Later promo or
        // connection changes go through the branches above instead.
        if (!this.promoLoaded && this.connected != null && this.promoCode != null) {
            this.promoLoaded = true;
            updateView();
        }
    }

    @Override
    public final void onCancelled(DatabaseError databaseError) {
    }

    @Override
    public final void onDestroy() {
        // The receiver is not registered when onCreateView returned early, so unregistering can
        // throw; the exception is ignored.
        try {
            Activity activity = getActivity();
            activity.unregisterReceiver(connectivityReceiver);
        } catch (Exception ex) {
        }

        DatabaseClient.getRoot().child("promo-code").removeEventListener(PromoCodeFragment.this);
        DatabaseClient.getInfo().getConnectedRef().removeEventListener(PromoCodeFragment.this);

        hideKeyboard();

        // Undoes a goOffline that refreshConnection may have made, so the database is online again
        // after leaving this screen.
        FirebaseDatabase.getInstance().goOnline();

        super.onDestroy();
    }

    /**
     * Reads the active network from ConnectivityManager. With no network it takes the database
     * offline and marks the fragment disconnected, so submitPromoCode refuses to run.
     */
    public final void refreshConnection() {
        Activity activity = getActivity();
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Connecting counts as online, so a network still coming up does not trigger the offline
        // message.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            FirebaseDatabase.getInstance().goOnline();
        } else {
            FirebaseDatabase.getInstance().goOffline();
            this.connected = false;
            showMessage(R.string.no_connection_promo_code);
        }
    }

    public final void hideKeyboard() {
        try {
            Activity activity = getActivity();
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds the content panel. If pro features and all themes are already owned it switches to
     * the fixed message panel instead. Otherwise it lists the features unlocked by promo codes and
     * reveals the form.
     */
    public final void updateView() {
        if (AppConfig.isReady() && UserData.getHasProFeatures(AppConfig.getTracker().userData)
            && UserData.getHasAllThemes(AppConfig.getTracker().userData)) {
            showError(getString(R.string.no_promocode_necessary));
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();

        String messageString = "";
        // Without a ready config there is no user data to read, so the list stays empty.
        if (!AppConfig.isReady()) {
            messageString = stringBuilder.toString();
        } else {
            if (UserData.hasUnlockedPurchaseFromPromo(AppConfig.getTracker().userData, ProFeature.PRO)) {
                stringBuilder.append("- ").append(getString(R.string.pro_full)).append("\n");
            }

            // Pro implies no ads, so a pro promo shows both lines, while an ads-only promo shows
            // just the no-ads line.
            if (UserData.hasUnlockedPurchaseFromPromo(AppConfig.getTracker().userData, ProFeature.PRO)
                || UserData.hasUnlockedPurchaseFromPromo(AppConfig.getTracker().userData, ProFeature.NO_ADS)) {
                stringBuilder.append("- ").append(getString(R.string.no_ads)).append("\n");
            }

            if (UserData.hasUnlockedPurchaseFromPromo(AppConfig.getTracker().userData, ProFeature.CUP_THEME_BUBBLE)) {
                stringBuilder.append("- ").append(String.format(getString(R.string.cup_single_theme), "BUBBLE")).append("\n");
            }

            if (UserData.hasUnlockedPurchaseFromPromo(AppConfig.getTracker().userData, ProFeature.CUP_THEME_CRUNCH)) {
                stringBuilder.append("- ").append(String.format(getString(R.string.cup_single_theme), "CRUNCH")).append("\n");
            }

            if (UserData.hasUnlockedPurchaseFromPromo(AppConfig.getTracker().userData, ProFeature.CUP_THEME_PINKI)) {
                stringBuilder.append("- ").append(String.format(getString(R.string.cup_single_theme), "PINKI")).append("\n");
            }

            messageString = stringBuilder.toString();
        }

        // messageText is only set when at least one promo feature exists; otherwise it keeps its
        // previous text.
        if (!TextUtils.isEmpty(messageString)) {
            messageString = getString(R.string.purchases_active) + "\n\n" + getString(R.string.features_unlocked_by_promo_code) + "\n" + messageString;
            messageText.setText(messageString);
        }

        // Hands control from the loading or error panel back to the form and its info text.
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        infoText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the error panel with only a title; the subtitle, button and image stay hidden. An
     * empty title also hides the title view.
     */
    public final void showError(String title) {
        if (!TextUtils.isEmpty(title)) {
            errorTitle.setText(title);
        }

        if (!TextUtils.isEmpty(null)) {
            errorSubtitle.setText(null);
        }

        if (!TextUtils.isEmpty(null)) {
            errorButton.setText(null);
        }

        errorTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        errorSubtitle.setVisibility(TextUtils.isEmpty(null) ? View.GONE : View.VISIBLE);
        errorButton.setVisibility(TextUtils.isEmpty(null) ? View.GONE : View.VISIBLE);
        errorImage.setVisibility(View.GONE);

        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.GONE);
    }

    /**
     * Reports a short message over snackbarAnchor and then redraws through updateView, so any call
     * path that showed the loading panel returns to the form.
     */
    public final void showMessage(int resId) {
        String message = getString(resId);

        hideKeyboard();

        com.google.common.util.concurrent.w_2.G(snackbarAnchor, message, -1).show();

        // This also resets the panels after the loading state set in submitPromoCode.
        updateView();
    }
}
