/*
 * Shows a one-time discount offer screen for a sale campaign. onCreate inflates and checks the
 * layout, reads the caller, section and sale from the saved state or the launching intent, records
 * the sale as consumed and last shown in preferences, logs a launch event once, wires five click
 * listeners and renders the views through updateViews. onResume starts a confetti stream and
 * animates the discount percentage up from zero. A back press shows a confirmation dialog unless a
 * purchase is running, and onCancelConfirmed closes the screen through the superclass back
 * handling. purchaseInProgress and restoreInProgress are shared state that gate the back key and
 * the enabled state of the offer controls.
 */
package com.zalrano.hydrocoach.ui.pro.sales;

import listeners.ActivityResultCallback;

import bindings.WeatherSetupDialog;

import androidx.appcompat.app.AlertDialog;

import sale.ClickListener;

import sale.DialogListener;

import sale.SaleConstants;

import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import app.events.AnalyticsBundle;

import app.events.EventHelper;

import androidx.fragment.app.s;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.d_2;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.OneShotSale;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.google.android.material.button.MaterialButton;

import app.runtime.AppConfig;

import app.billing.ProFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.dionsegijn.konfetti.KonfettiView;

import app.util.AmountComparator;

import app.prefs.AppPreferences;

import s2.DeleteResult;

import app.base.HydroActivity;

public class OneShotSaleActivity extends DeleteResult {
    public static final int INITIAL_STATE = 0;
    private static final String BUNDLE_KEY_MILLISATSTARTUP = "pro.millisatstartup";
    private static final String BUNDLE_KEY_ONESHOT_SALE_ID = "oneshot.sale.id";

    static {
        AmountComparator.makeLogTag("OneShotSaleActivity");
    }

    /**
     * Both defaults are assigned again at the start of onCreate, then overwritten from the intent
     * or the saved state.
     */
    public int section = s.e;
    public int caller = s.b;

    /**
     * Replaced in onCreate by the current wall-clock time, or by the saved value when the activity
     * is recreated, so it marks the first launch rather than the latest recreation.
     */
    public long millisAtStartup = -5364666000000L;

    /**
     * Stays null unless getByCampaignId returns a sale. While null, the prices stay hidden, the
     * preference and analytics writes and the percent animation are skipped, and showWelcome
     * leaves the screen.
     */
    public OneShotSale oneShotSale = null;

    /**
     * While true, the back key is ignored and updateViews disables the offer layout and the
     * continue button.
     */
    public boolean purchaseInProgress = false;

    /**
     * Only affects updateViews; unlike purchaseInProgress it does not block the back key.
     */
    public boolean restoreInProgress = false;

    /**
     * Set false in onPause before the superclass call and true in onResume after it; it is checked
     * before the percent animation starts.
     */
    public boolean isResumed = false;

    /**
     * Kept as a field so a later onResume can cancel a running animation before it starts a new
     * one.
     */
    public ValueAnimator percentAnimator = null;

    public WeatherSetupDialog binding;

    public OneShotSaleActivity() {
        super("OneShotActivity");
    }

    /**
     * Static so a listener holding the activity can call it. It dismisses the dialog, sets result
     * 0 (RESULT_CANCELED) and goes through superOnBackPressed, because calling onBackPressed on
     * the activity would reach the override below and show the dialog again.
     */
    public static void onCancelConfirmed(OneShotSaleActivity activity, DialogInterface dialog) {
        dialog.dismiss();
        activity.setResult(0);
        activity.superOnBackPressed();
    }

    @Override
    public final void onAccessGranted() {
    }

    /**
     * The five listeners share one class and differ only by the integer passed with the activity;
     * onCreate attaches them to the buttons and the offer layout.
     */
    public final ClickListener onContinueClick = new ClickListener(this, 0);

    public final ClickListener onLayoutClick = new ClickListener(this, 1);

    public final ClickListener onSecondaryClick = new ClickListener(this, 2);

    public final ClickListener onTertiaryClick = new ClickListener(this, 3);

    public final ClickListener onQuaternaryClick = new ClickListener(this, 4);

    /**
     * Must run after binding is set. It sets price visibility first and then the enabled state of
     * the controls.
     */
    public final void updateViews() {

        if (oneShotSale == null) {
            // If no sale was found, don't show any low prices.
            ((TextView) binding.priceView).setVisibility(View.GONE);
            ((TextView) binding.oldPriceView).setVisibility(View.GONE);
        } else {
            String defaultSkuName = ((oneShotSale != null) ? oneShotSale.getSku() : ProFeature.LIFETIME).id;
            String priceNow = null;
            String priceOld = null;
            if ((TextUtils.isEmpty(priceNow) == false) && (TextUtils.isEmpty(priceOld) == false)) {
                ((TextView) binding.priceView).setText(priceNow);
                ((TextView) binding.oldPriceView).setText(priceOld);
                ((TextView) binding.priceView).setVisibility(View.VISIBLE);
                ((TextView) binding.oldPriceView).setVisibility(View.VISIBLE);
            } else {
                ((TextView) binding.priceView).setVisibility(View.GONE);
                ((TextView) binding.oldPriceView).setVisibility(View.GONE);
            }
        }

        // Either flag gives the same result, disabling the offer layout and the continue button;
        // they are enabled again only when both flags are false.
        if (this.purchaseInProgress) {
            ((LinearLayout) binding.offerLayout).setEnabled(false);
            ((MaterialButton) binding.continueButton).setEnabled(false);
        } else if (this.restoreInProgress) {
            ((LinearLayout) binding.offerLayout).setEnabled(false);
            ((MaterialButton) binding.continueButton).setEnabled(false);
        } else {
            ((LinearLayout) binding.offerLayout).setEnabled(true);
            ((MaterialButton) binding.continueButton).setEnabled(true);
        }
    }

    @Override
    public final void onBackPressed() {
        // Swallowing the key keeps the activity open while a purchase is running; no dialog is
        // shown.
        if (this.purchaseInProgress) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, 2132017168);
        builder.setTitle(getString(2131952547));
        builder.setMessage(getString(2131952548));
        // Not cancelable, so the dialog closes only through its two buttons, each handled by a
        // DialogListener with index 0 or 1.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(2131952550), new DialogListener(this, 0));
        builder.setNegativeButton(getString(2131952549), new DialogListener(this, 1));
        builder.create().show();
    }

    /**
     * Inflates the layout and collects its views, failing if a required view is missing.
     */
    private WeatherSetupDialog inflateBinding() {
        View view = getLayoutInflater().inflate(2131623980, null, false);
        // missingViewId always holds the id being checked, so the exception names the first view
        // that is absent. If the continue button lookup returns null, it still holds that button's
        // id and the message names it.
        int missingViewId = 2131427565;
        MaterialButton continueButton = (MaterialButton) d_2.g(view, 2131427565);
        if (continueButton != null) {
            missingViewId = 2131427648;
            if ((LinearLayout) d_2.g(view, 2131427648) != null) {
                missingViewId = 2131427649;
                TextView priceView = (TextView) d_2.g(view, 2131427649);
                if (priceView != null) {
                    missingViewId = 2131427873;
                    KonfettiView konfettiView = (KonfettiView) d_2.g(view, 2131427873);
                    if (konfettiView != null) {
                        missingViewId = 2131428014;
                        if ((TextView) d_2.g(view, 2131428014) != null) {
                            missingViewId = 2131428096;
                            TextView oldPriceView = (TextView) d_2.g(view, 2131428096);
                            if (oldPriceView != null) {
                                missingViewId = 2131428140;
                                TextView labelView = (TextView) d_2.g(view, 2131428140);
                                if (labelView != null) {
                                    missingViewId = 2131428203;
                                    if ((LinearLayout) d_2.g(view, 2131428203) != null) {
                                        missingViewId = 2131428204;
                                        MaterialButton tertiaryButton = (MaterialButton) d_2.g(view, 2131428204);
                                        if (tertiaryButton != null) {
                                            missingViewId = 2131428253;
                                            LinearLayout offerLayout = (LinearLayout) d_2.g(view, 2131428253);
                                            if (offerLayout != null) {
                                                missingViewId = 2131428255;
                                                if ((TextView) d_2.g(view, 2131428255) != null) {
                                                    missingViewId = 2131428278;
                                                    MaterialButton secondaryButton = (MaterialButton) d_2.g(view, 2131428278);
                                                    if (secondaryButton != null) {
                                                        // The inflated view itself is the root and is cast
                                                        // to ConstraintLayout.
                                                        ConstraintLayout root = (ConstraintLayout) view;
                                                        missingViewId = 2131428430;
                                                        MaterialButton quaternaryButton = (MaterialButton) d_2.g(view, 2131428430);
                                                        if (quaternaryButton != null) {
                                                            missingViewId = 2131428461;
                                                            if ((TextView) d_2.g(view, 2131428461) != null) {
                                                                missingViewId = 2131428463;
                                                                if ((TextView) d_2.g(view, 2131428463) != null) {
                                                                    missingViewId = 2131428466;
                                                                    // Some lookups are only checked for presence and are
                                                                    // not kept in the binding.
                                                                    if ((LinearLayout) d_2.g(view, 2131428466) != null) {
                                                                        WeatherSetupDialog views = new WeatherSetupDialog();
                                                                        views.root = root;
                                                                        views.continueButton = continueButton;
                                                                        views.priceView = priceView;
                                                                        views.konfettiView = konfettiView;
                                                                        views.oldPriceView = oldPriceView;
                                                                        views.labelView = labelView;
                                                                        views.tertiaryButton = tertiaryButton;
                                                                        views.offerLayout = offerLayout;
                                                                        views.secondaryButton = secondaryButton;
                                                                        views.quaternaryButton = quaternaryButton;
                                                                        return views;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returns null; getResourceName turns the id into its resource
        // name for the message.
        String resourceName = view.getResources().getResourceName(missingViewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must exist before the insets, listeners, updateViews and setContentView
        // below use it.
        binding = inflateBinding();

        HydroActivity.applyWindowInsets((ConstraintLayout) binding.root);

        // Defaults are reset first so each branch overrides only what it reads. On restore,
        // section keeps this default because onSaveInstanceState does not store it.
        section = s.e;
        caller = s.b;
        millisAtStartup = System.currentTimeMillis();

        if (savedInstanceState != null) {
            // Falls back to the current time when the key is absent.
            millisAtStartup = savedInstanceState.getLong(BUNDLE_KEY_MILLISATSTARTUP, System.currentTimeMillis());
            // When no caller was stored, -1 is passed to s.g.
            caller = s.g(savedInstanceState.getInt("pro.caller", -1));
            oneShotSale = OneShotSale.getByCampaignId(savedInstanceState.getString(BUNDLE_KEY_ONESHOT_SALE_ID));
        } else if (getIntent() != null) {
            section = s.i(getIntent().getIntExtra("pro.section", -1));
            caller = s.g(getIntent().getIntExtra("pro.caller", -1));
            oneShotSale = OneShotSale.getByCampaignId(getIntent().getStringExtra(BUNDLE_KEY_ONESHOT_SALE_ID));
        }

        // The value itself is not used here.
        int saleDefault = SaleConstants.DEFAULT_VALUE;
        // Runs on every create, including recreation, so the last-shown time is refreshed each
        // time the activity is built with a sale.
        if (oneShotSale != null) {
            // Remember the sale as consumed and when it was last shown.
            AppPreferences preferences = AppPreferences.getInstance(OneShotSaleActivity.this);
            Set<String> consumedOnes = preferences.consumedOneShotSales;
            SharedPreferences sharedPreferences = preferences.sharedPreferences;
            // The consumed set is loaded from shared preferences on first use, with an empty set
            // as the default.
            if (consumedOnes == null) {
                preferences.consumedOneShotSales = sharedPreferences.getStringSet("consumedOneShotSales", new HashSet<>());
            }
            // Adding a campaign id that is already present leaves the set unchanged, so repeat
            // views do not grow it.
            preferences.consumedOneShotSales.add(oneShotSale.getCampaignId());
            // apply writes in the background without blocking onCreate.
            sharedPreferences.edit().putStringSet("consumedOneShotSales", preferences.consumedOneShotSales).apply();
            AppPreferences lastShownPreferences = AppPreferences.getInstance(OneShotSaleActivity.this);
            lastShownPreferences.oneShotSaleLastShownAt = System.currentTimeMillis();
            lastShownPreferences.sharedPreferences.edit()
                    .putLong("OneShotSaleLastShownAt", lastShownPreferences.oneShotSaleLastShownAt).apply();
        }

        // Requiring no saved state limits the event to a fresh launch, so a rotation does not log
        // it again.
        if ((oneShotSale != null) && (savedInstanceState == null)) {
            EventHelper eventHelper = EventHelper.getInstance(OneShotSaleActivity.this);
            OneShotSale sale = oneShotSale;
            int beginCheckoutCount = AppPreferences.getInstance(OneShotSaleActivity.this).getBeginCheckoutCount();
            AnalyticsBundle analyticsBundle = AppPreferences.getInstance(OneShotSaleActivity.this).getAnalyticsBundle();
            Bundle eventParams = new Bundle();
            eventParams.putString("caller", s.j(caller));
            eventParams.putString("launch_pro_section", s.l(section));
            eventParams.putInt("begin_checkout_total_count", beginCheckoutCount);
            EventHelper.addProperties(analyticsBundle, eventParams);
            if (sale != null) {
                String campaignId = sale.getCampaignId();
                // TextUtils.isEmpty is true for null or empty text, so both are logged as "empty".
                eventParams.putString("oneshotsale_campaign", TextUtils.isEmpty(campaignId) ? "empty" : campaignId);
                eventParams.putInt("oneshotsale_percent_off", sale.getPercentOff());
            }
            eventHelper.logEvent("launch_one_shot_sale", eventParams);
        }

        ((MaterialButton) binding.continueButton).setOnClickListener(onContinueClick);
        ((MaterialButton) binding.secondaryButton).setOnClickListener(onSecondaryClick);
        ((MaterialButton) binding.tertiaryButton).setOnClickListener(onTertiaryClick);
        ((MaterialButton) binding.quaternaryButton).setOnClickListener(onQuaternaryClick);
        ((LinearLayout) binding.offerLayout).setOnClickListener(onLayoutClick);
        ((TextView) binding.oldPriceView).setPaintFlags(((TextView) binding.oldPriceView).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Runs before setContentView so the first frame already has the correct price visibility
        // and enabled state.
        updateViews();

        setContentView((ConstraintLayout) binding.root);
        onPlayServicesOk();
    }

    @Override
    public final void onPause() {
        // The flag is cleared before the superclass pause.
        isResumed = false;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        isResumed = true;

        List<Integer> colorsList = Arrays.asList(
                0xFFFA19D6,
                0xFF19D4FC,
                0xFFFF0049,
                0xFFFB9600,
                0xFFFFD31A,
                0xFF0FE871
        );
        // The colors are copied into a mutable ArrayList before they go to the particle system.
        List<Integer> colors = new ArrayList<>(colorsList);
        // getSize fills the point with the display size in pixels; only the width is used.
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        //noinspection UnnecessaryLocalVariable
        int width = point.x;

        KonfettiView konfettiView = (KonfettiView) binding.konfettiView;

        ParticleSystem particleSystem = new ParticleSystem(konfettiView);
        particleSystem.addColors(colors);
        // The direction range is the full circle: 0 to 359 degrees.
        particleSystem.setDirection(0.0, 359.0);
        // With fade-out off, each particle stays opaque for its full 5000 ms life.
        particleSystem.setFadeOutEnabled(false);
        particleSystem.setTimeToLive(5000L);
        particleSystem.addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE);
        particleSystem.addSizes(new Size(10, 10.0f), new Size(12, 6.0f), new Size(8, 8.0f));

        // The emitter spans x from 50 px left of the screen to 50 px past its right edge, at y 0.
        // A width of 1080 gives -50 to 1130; the null leaves the vertical end open.
        particleSystem.setPosition(-50.0f, width + 50.0f, 0.0f, null);

        // Emits 60 particles per second for 5000 ms, so a new stream starts on every resume.
        particleSystem.streamFor(60, 5000L);

        if ((oneShotSale != null) && (isResumed == true)) {
            if (percentAnimator != null) {
                // Cancelling first keeps two animations from driving the same percentage at once.
                percentAnimator.cancel();
            }
            // Animates whole numbers from INITIAL_STATE (0) up to the sale's percent off. For 40
            // percent the values run 0 to 40 over 1000 ms, slowing near the end, and each update
            // goes to the ActivityResultCallback listener.
            percentAnimator = ValueAnimator.ofInt(INITIAL_STATE, oneShotSale.getPercentOff());
            percentAnimator.setInterpolator(new DecelerateInterpolator(1.0f));
            percentAnimator.setDuration(1000);
            percentAnimator.addUpdateListener(
                    new ActivityResultCallback(this, 1)
            );
            percentAnimator.start();
        }

        onLicensePaused();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle, PersistableBundle persistentState) {
        super.onSaveInstanceState(bundle, persistentState);
        bundle.putLong(BUNDLE_KEY_MILLISATSTARTUP, millisAtStartup);
        // The caller is stored through s.n and read back through s.g in onCreate.
        bundle.putInt("pro.caller", s.n(caller));
        // Without a sale no id is saved, so the restore path looks up a null id.
        if (oneShotSale != null) {
            bundle.putString(BUNDLE_KEY_ONESHOT_SALE_ID, oneShotSale.getCampaignId());
        }
    }

    @Override
    public final void showWelcome() {
        // Both cases leave through onBackPressed, which shows the confirmation dialog unless a
        // purchase is in progress.
        if (UserData.getHasProFeatures(AppConfig.getTracker().userData) == true) {
            onBackPressed();
        } else if (oneShotSale == null) {
            onBackPressed();
        }
    }

    /**
     * Gives onCancelConfirmed the superclass back behaviour, which calling onBackPressed on the
     * activity would not reach.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
