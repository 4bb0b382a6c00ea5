/*
 * Shows the Pro upgrade screen with monthly, yearly and lifetime plan options and a feature list,
 * and records how it was launched. createIntent packs a section and a caller into extras that
 * onCreate reads back, preferring saved state on recreation, and only a fresh start bumps a launch
 * counter and logs a launch_subscribe analytics event. setSubscriptionType checks one plan through
 * updatePlanOption, while updateVisibility switches spinners, check icons and buttons between
 * idle, purchase-in-progress and has-subscription states. Both read binding and the pixel sizes
 * that onCreate sets first, so neither may run before onCreate. onBackPressed and
 * onSaveInstanceState keep the caller, start time and subscription across back navigation and
 * recreation.
 */
package com.zalrano.hydrocoach.ui.pro.subscription;

import app.events.EventHelper;
import app.runtime.AppConfig;
import app.events.AnalyticsBundle;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.s;

import app.base.HydroActivity;
import s2.DeleteResult;

import app.billing.ProFeature;

import com.bumptech.glide.d_2;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Subscription;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.uicomponents.CheckedLinearLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.common.util.concurrent.w_2;

import databinding.ActivitySubscribeBinding;



import app.util.AmountComparator;

import listeners.ActivityClickListener;

import app.prefs.AppPreferences;


public class SubscribeActivity extends DeleteResult {
    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
        AmountComparator.makeLogTag("SubscribeActivity");
    }

    /**
     * Holds every view of the inflated layout and is assigned in onCreate, so setSubscriptionType
     * and updateVisibility must only run after that point; onPause checks it for null before
     * touching the plan container.
     */
    public ActivitySubscribeBinding binding;
    /**
     * Both start at s.e and s.b; onCreate resets them to these values and then overwrites them
     * from saved state or the intent. Only caller is written back in onSaveInstanceState, so after
     * recreation section keeps the s.e value.
     */
    public int section = s.e;
    public int caller = s.b;
    /**
     * Starts as a fixed constant from the constructor; onCreate replaces it with the current time,
     * or with the earlier start time that saved state holds under pro.millisatstartup.
     */
    public long startupMillis;

    /**
     * May be null; it comes from saved state or the launch intent. updateVisibility uses its sku
     * only when it is non-null and isValid() is true, and onSaveInstanceState writes it only when
     * non-null.
     */
    public Subscription subscription;
    /**
     * Vertical padding for checked and unchecked plan options plus the plan container's bottom
     * margin, all read from dimension resources in onCreate before the first setSubscriptionType
     * call; until then they are 0.
     */
    public int checkedPaddingPx;
    public int uncheckedPaddingPx;
    public int bottomMarginPx;
    /**
     * Default plan; onCreate also calls setSubscriptionType(YEARLY) so the views match this field
     * from the start.
     */
    public ProFeature selectedPlan = ProFeature.YEARLY;
    /**
     * Busy flags read by updateVisibility, where purchaseInProgress wins when both are true;
     * purchaseInProgress also makes onBackPressed ignore the back key.
     */
    public boolean purchaseInProgress = false;
    public boolean hasSubscription = false;
    /**
     * Set in onCreate; picks the large header image and the unchecked check icon variant.
     */
    public boolean isLargeScreen = false;

    public SubscribeActivity() {
        super("SubscribeActivity");
        startupMillis = -5364666000000L;
    }

    /**
     * Builds the launch intent; section goes through s.r and caller through s.n under the keys
     * pro.section and pro.caller, which onCreate reads back through s.i and s.g with -1 when an
     * extra is absent.
     */
    public static Intent createIntent(Context packageContext, int section, int caller) {
        Intent intent = new Intent(packageContext, SubscribeActivity.class);
        intent.putExtra("pro.section", s.r(section));
        intent.putExtra("pro.caller" , s.n(caller));
        return intent;
    }

    @Override
    public final void onAccessGranted() {}

    @Override
    public final void showWelcome() {
        if (subscription == null) {
            UserData.getHasProFeatures(AppConfig.getTracker().userData);
            UserData.getShowAds(AppConfig.getTracker().userData);
            subscription = null;
        }
        updateVisibility();
    }

    /**
     * Exactly one option ends up checked. Monthly and yearly are handled explicitly, and every other
     * sku, lifetime included, selects the lifetime option.
     */
    public final void setSubscriptionType(ProFeature sku) {
        // Stored before the views change so that updateVisibility, which picks spinners and icons
        // from selectedPlan, agrees with the checked option.
        selectedPlan = sku;
        if (sku == ProFeature.MONTHLY) {
            // The monthly option has no badge, so null is passed and updatePlanOption skips the
            // badge step.
            updatePlanOption(true, binding.monthlyOption, binding.monthlyCheckIcon, binding.monthlyTitle, binding.monthlyPriceText, null);
            updatePlanOption(false, binding.yearlyOption, binding.yearlyCheckIcon, binding.yearlyTitle, binding.yearlyPriceText, binding.yearlyBadge);
            updatePlanOption(false, binding.lifetimeOption, binding.lifetimeCheckIcon, binding.lifetimeTitle, binding.lifetimePriceText, binding.lifetimeBadge);
        } else if (sku == ProFeature.YEARLY) {
            updatePlanOption(false, binding.monthlyOption, binding.monthlyCheckIcon, binding.monthlyTitle, binding.monthlyPriceText, null);
            updatePlanOption(true, binding.yearlyOption, binding.yearlyCheckIcon, binding.yearlyTitle, binding.yearlyPriceText, binding.yearlyBadge);
            updatePlanOption(false, binding.lifetimeOption, binding.lifetimeCheckIcon, binding.lifetimeTitle, binding.lifetimePriceText, binding.lifetimeBadge);
        } else {
            updatePlanOption(false, binding.monthlyOption, binding.monthlyCheckIcon, binding.monthlyTitle, binding.monthlyPriceText, null);
            updatePlanOption(false, binding.yearlyOption, binding.yearlyCheckIcon, binding.yearlyTitle, binding.yearlyPriceText, binding.yearlyBadge);
            updatePlanOption(true, binding.lifetimeOption, binding.lifetimeCheckIcon, binding.lifetimeTitle, binding.lifetimePriceText, binding.lifetimeBadge);
        }

        // Monthly and yearly share one overview and cancellation text pair; any other plan,
        // lifetime included, gets the second pair.
        if (selectedPlan == ProFeature.YEARLY || selectedPlan == ProFeature.MONTHLY) {
            binding.overviewText.setText(2131951826);
            binding.cancellationNote.setText(2131951837);
        } else {
            binding.overviewText.setText(2131951827);
            binding.cancellationNote.setText(2131951828);
        }
    }

    /**
     * Restyles one plan option for the checked or unchecked state: text appearances, top and
     * bottom padding and check icon all switch together, so a caller passes the matching views of
     * a single option.
     */
    public final void updatePlanOption(boolean checked, CheckedLinearLayout option, AppCompatImageView icon,
                                  TextView title, TextView description, View badge) {
        option.setChecked(checked);

        // The badge is hidden whether the option is checked or not; a null badge, as for monthly,
        // is skipped.
        if (badge != null) {
            badge.setVisibility(View.GONE);
        }

        if (checked) {
            title.setTextAppearance(2132017728);
            description.setTextAppearance(2132017726);
            // Left and right padding are kept while top and bottom get the same value; the plan
            // container's CHANGING transition, enabled in onCreate, animates this size change.
            option.setPadding(option.getPaddingLeft(), checkedPaddingPx, option.getPaddingRight(), checkedPaddingPx);
            icon.setImageResource(2131230854);
        } else {
            title.setTextAppearance(2132017729);
            description.setTextAppearance(2132017727);
            option.setPadding(option.getPaddingLeft(), uncheckedPaddingPx, option.getPaddingRight(), uncheckedPaddingPx);
            // Unchecked options use one of two icons depending on isLargeScreen; checked options
            // always use the same icon.
            icon.setImageResource(isLargeScreen ? 2131230853 : 2131230852);
        }
    }

    /**
     * Each listener wraps this activity with a distinct integer. As field initializers they exist
     * before onCreate attaches them to the buttons and plan options.
     */
    public final ActivityClickListener onUpgradeClick = new ActivityClickListener(this, 0);

    public final ActivityClickListener onPlanClick = new ActivityClickListener(this, 1);

    /**
     * Shared by all three plan options as their checked-change listener; onCreate attaches it only
     * after the initial setSubscriptionType call.
     */
    public final ActivityClickListener onPlanCheckedChange = new ActivityClickListener(this, 6);

    public final ActivityClickListener onRestoreClick = new ActivityClickListener(this, 2);

    public final ActivityClickListener onTermsClick = new ActivityClickListener(this, 3);

    public final ActivityClickListener onPrivacyClick = new ActivityClickListener(this, 4);

    public final ActivityClickListener onCloseClick = new ActivityClickListener(this, 5);

    public final void updateVisibility() {
        // Falls back to LIFETIME when the subscription is null or not valid; for example, a fresh
        // launch without subscription data gives LIFETIME.
        ProFeature plan = (subscription != null && subscription.isValid()) ? subscription.getSku() : ProFeature.LIFETIME;

        TextView yearlyPriceView = binding.yearlyPriceText;
        if (!TextUtils.isEmpty(null)) {
            yearlyPriceView.setText(null);
        } else {
            yearlyPriceView.setText("");
        }

        TextView monthlyPriceView = binding.monthlyPriceText;
        if (!TextUtils.isEmpty(null)) {
            monthlyPriceView.setText(null);
        } else {
            monthlyPriceView.setText("");
        }

        String productId = plan.productId;
        TextView lifetimePriceView = binding.lifetimePriceText;
        if (!TextUtils.isEmpty(null)) {
            lifetimePriceView.setText(null);
        } else {
            lifetimePriceView.setText("");
        }

        // Both badges are hidden here as well as in updatePlanOption, so they stay hidden
        // whichever path ran last.
        binding.yearlySavingsText.setText(2131951804);
        binding.yearlyBadge.setVisibility(View.GONE);
        binding.lifetimeBadge.setVisibility(View.GONE);

        // Three exclusive states, checked in this order: purchase in progress, existing
        // subscription, idle. Restore and subscribe are disabled in both busy states.
        if (purchaseInProgress) {
            binding.restoreLayout.setEnabled(false);
            binding.subscribeButton.setEnabled(false);
            // Only the selected option swaps its check icon for a spinner. With selectedPlan
            // MONTHLY, monthlyProgress is visible and monthlyCheckIcon gone, while the yearly and
            // lifetime icons stay visible and their spinners are gone.
            binding.yearlyProgress.setVisibility(selectedPlan == ProFeature.YEARLY ? View.VISIBLE : View.GONE);
            binding.monthlyProgress.setVisibility(selectedPlan == ProFeature.MONTHLY ? View.VISIBLE : View.GONE);
            binding.lifetimeProgress.setVisibility((selectedPlan != ProFeature.MONTHLY && selectedPlan != ProFeature.YEARLY) ? View.VISIBLE : View.GONE);
            binding.monthlyCheckIcon.setVisibility(selectedPlan == ProFeature.MONTHLY ? View.GONE : View.VISIBLE);
            binding.yearlyCheckIcon.setVisibility(selectedPlan == ProFeature.YEARLY ? View.GONE : View.VISIBLE);
            binding.lifetimeCheckIcon.setVisibility((selectedPlan == ProFeature.MONTHLY || selectedPlan == ProFeature.YEARLY) ? View.VISIBLE : View.GONE);
        } else if (hasSubscription) {
            binding.restoreLayout.setEnabled(false);
            binding.subscribeButton.setEnabled(false);
            binding.yearlyProgress.setVisibility(View.VISIBLE);
            binding.monthlyProgress.setVisibility(View.VISIBLE);
            binding.lifetimeProgress.setVisibility(View.VISIBLE);
            binding.monthlyCheckIcon.setVisibility(View.GONE);
            binding.yearlyCheckIcon.setVisibility(View.GONE);
            binding.lifetimeCheckIcon.setVisibility(View.GONE);
        } else {
            binding.restoreLayout.setEnabled(true);
            binding.subscribeButton.setEnabled(true);
            binding.yearlyProgress.setVisibility(View.GONE);
            binding.monthlyProgress.setVisibility(View.GONE);
            binding.lifetimeProgress.setVisibility(View.GONE);
            binding.monthlyCheckIcon.setVisibility(View.VISIBLE);
            binding.yearlyCheckIcon.setVisibility(View.VISIBLE);
            binding.lifetimeCheckIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onBackPressed() {
        // While a purchase runs, back is swallowed so the screen cannot close mid-purchase.
        if (purchaseInProgress) {
            return;
        }

        // For caller values 12 and 13 back does not return to the previous screen; it starts
        // MainActivity with argument 33 in a new, cleared task and finishes this activity.
        if (caller == 13 || caller == 12) {
            Intent finishIntent = MainActivity.createIntent(this, 33);
            finishIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(finishIntent);
            finish();
        } else {
            // Every other caller gets RESULT_CANCELED before the default back handling closes the
            // screen.
            this.setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /** Finds a required child view, failing like generated view bindings do when it is missing. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T requireView(View root, int id) {
        T view = (T) d_2.g(root, id);
        if (view == null) {
            // The message names the resource, so a layout missing one of the looked-up IDs fails
            // at once with that view's resource name.
            String resourceName = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent; the tree is attached only by setContentView at the end of
        // onCreate, after all views are set up.
        View root = getLayoutInflater().inflate(2131623989, null, false);
        MaterialButton subscribeButton = requireView(root, 2131427565);
        TextView firstFeatureText = requireView(root, 2131427728);
        TextView secondFeatureText = requireView(root, 2131427729);
        TextView thirdFeatureText = requireView(root, 2131427730);
        TextView fourthFeatureText = requireView(root, 2131427731);
        TextView fifthFeatureText = requireView(root, 2131427732);
        // The result is discarded, so this lookup only makes onCreate fail if the view is missing;
        // the other discarded lookups below work the same way.
        SubscribeActivity.<TextView>requireView(root, 2131427733);
        TextView sixthFeatureText = requireView(root, 2131427734);
        TextView seventhFeatureText = requireView(root, 2131427735);
        TextView eighthFeatureText = requireView(root, 2131427736);
        ImageView headerImage = requireView(root, 2131427790);
        AppCompatImageView lifetimeCheckIcon = requireView(root, 2131427902);
        CheckedLinearLayout lifetimeOption = requireView(root, 2131427903);
        SubscribeActivity.<TextView>requireView(root, 2131427904);
        LinearLayout lifetimeBadge = requireView(root, 2131427905);
        TextView lifetimeEmoji = requireView(root, 2131427906);
        CheckedTextView lifetimePriceText = requireView(root, 2131427907);
        CircularProgressIndicator lifetimeProgress = requireView(root, 2131427908);
        CheckedTextView lifetimeTitle = requireView(root, 2131427909);
        AppCompatImageView monthlyCheckIcon = requireView(root, 2131428024);
        CheckedLinearLayout monthlyOption = requireView(root, 2131428025);
        CheckedTextView monthlyPriceText = requireView(root, 2131428026);
        CircularProgressIndicator monthlyProgress = requireView(root, 2131428027);
        CheckedTextView monthlyTitle = requireView(root, 2131428029);
        LinearLayout planContainer = requireView(root, 2131428094);
        MaterialButton privacyButton = requireView(root, 2131428204);
        LinearLayout featureList = requireView(root, 2131428225);
        SubscribeActivity.<ScrollView>requireView(root, 2131428226);
        LinearLayout restoreLayout = requireView(root, 2131428253);
        TextView cancellationNote = requireView(root, 2131428254);
        TextView overviewText = requireView(root, 2131428255);
        MaterialButton termsButton = requireView(root, 2131428278);
        MaterialButton closeButton = requireView(root, 2131428430);
        SubscribeActivity.<TextView>requireView(root, 2131428461);
        AppCompatImageView yearlyCheckIcon = requireView(root, 2131428627);
        CheckedLinearLayout yearlyOption = requireView(root, 2131428628);
        TextView yearlyBadge = requireView(root, 2131428629);
        TextView yearlySavingsText = requireView(root, 2131428630);
        CheckedTextView yearlyPriceText = requireView(root, 2131428631);
        CircularProgressIndicator yearlyProgress = requireView(root, 2131428632);
        CheckedTextView yearlyTitle = requireView(root, 2131428634);

        // The layout root must be a ConstraintLayout, otherwise this cast throws a
        // ClassCastException.
        ConstraintLayout rootLayout = (ConstraintLayout) root;
        binding = new ActivitySubscribeBinding(rootLayout,
                subscribeButton, firstFeatureText, secondFeatureText, thirdFeatureText, fourthFeatureText,
                fifthFeatureText, sixthFeatureText, seventhFeatureText, eighthFeatureText, headerImage,
                lifetimeCheckIcon, lifetimeOption, lifetimeBadge, lifetimeEmoji, lifetimePriceText,
                lifetimeProgress, lifetimeTitle, monthlyCheckIcon, monthlyOption,
                monthlyPriceText, monthlyProgress, monthlyTitle, planContainer,
                privacyButton, featureList, restoreLayout, cancellationNote,
                overviewText, termsButton, closeButton, yearlyCheckIcon,
                yearlyOption, yearlyBadge, yearlySavingsText, yearlyPriceText,
                yearlyProgress, yearlyTitle);
        HydroActivity.applyWindowInsets(rootLayout);
        // Resets to the defaults before the saved-state or intent branch, so a missing source
        // leaves the defaults in place.
        section = s.e;
        caller = s.b;
        startupMillis = System.currentTimeMillis();

        subscription = null;
        // Saved state wins over the intent. In this branch section is not read, so it stays at
        // s.e.
        if (savedInstanceState != null) {
            startupMillis = savedInstanceState.getLong("pro.millisatstartup", System.currentTimeMillis());
            // A missing key yields -1, which is passed to s.g like any stored value.
            caller = s.g(savedInstanceState.getInt("pro.caller", -1));
            subscription = Subscription.parseFromBundle(savedInstanceState);
        } else if (getIntent() != null) {
            section = s.i(getIntent().getIntExtra("pro.section", -1));
            caller = s.g(getIntent().getIntExtra("pro.caller", -1));
            subscription = Subscription.parseFromIntent(getIntent());
        }

        // Runs only on a fresh start, so a recreation such as rotation neither raises the launch
        // count nor logs a second launch event.
        if (savedInstanceState == null) {
            AppPreferences preferences = AppPreferences.getInstance(this);
            preferences.subscribeLaunchCount = preferences.getSubscribeLaunchCount() + 1;
            preferences.sharedPreferences.edit().putInt("subscribeLaunchCount", preferences.subscribeLaunchCount).apply();

            EventHelper analytics = EventHelper.getInstance(this);
            int launchCount = AppPreferences.getInstance(this).getSubscribeLaunchCount();
            AnalyticsBundle properties = AppPreferences.getInstance(this).getAnalyticsBundle();
            Bundle params = new Bundle();
            params.putString("caller", s.j(caller));
            params.putString("launch_pro_section", s.l(section));
            // The subscribe launch count goes out under the begin_checkout_total_count key,
            // together with the caller and section and the user properties.
            params.putInt("begin_checkout_total_count", launchCount);
            EventHelper.putUserProperties(properties, params);
            EventHelper.putSubscription(params, subscription);
            analytics.logEvent("launch_subscribe", params);
        }

        // These are read before setSubscriptionType runs below, since updatePlanOption applies the
        // padding values and the isLargeScreen icon choice.
        checkedPaddingPx = getResources().getDimensionPixelSize(2131165927);
        uncheckedPaddingPx = getResources().getDimensionPixelSize(2131165928);
        getResources().getDimensionPixelSize(2131165494);
        bottomMarginPx = getResources().getDimensionPixelSize(2131165926);
        isLargeScreen = w_2.C(this);

        if (isLargeScreen) {
            binding.headerImage.setImageResource(2131231964);
        }

        binding.subscribeButton.setOnClickListener(onUpgradeClick);
        binding.termsButton.setOnClickListener(onTermsClick);
        binding.privacyButton.setOnClickListener(onPrivacyClick);
        binding.closeButton.setOnClickListener(onCloseClick);
        binding.restoreLayout.setOnClickListener(onRestoreClick);

        // The initial selection is applied before the checked-change listeners are attached, so
        // its setChecked calls reach no listener.
        setSubscriptionType(ProFeature.YEARLY);
        binding.monthlyOption.setOnCheckedChangeListener(onPlanCheckedChange);
        binding.yearlyOption.setOnCheckedChangeListener(onPlanCheckedChange);
        binding.lifetimeOption.setOnCheckedChangeListener(onPlanCheckedChange);

        // The same click listener serves all three options.
        binding.monthlyOption.setOnClickListener(onPlanClick);
        binding.yearlyOption.setOnClickListener(onPlanClick);
        binding.lifetimeOption.setOnClickListener(onPlanClick);

        binding.lifetimeEmoji.setText(AmountComparator.emoji(127881));

        // CHANGING is not on by default in a LayoutTransition; enabling it animates the option
        // size changes when the padding switches. Without a transition on the container this step
        // is skipped.
        LayoutTransition planSelectLayoutTransition = binding.planContainer.getLayoutTransition();
        if (planSelectLayoutTransition != null) {
            planSelectLayoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        }

        // Move the feature belonging to the launching section to the second place of the list
        View featureView = null;
        // Maps section ordinals to feature views. Ordinals 11 to 13 share one view; the default
        // branch, ordinals 0, 3, 9, 10 and any others, leaves the order unchanged.
        switch (androidx.fragment.app.s.ordinalOf(section)) {
            case 1:
                featureView = binding.thirdFeatureText;
                break;
            case 2:
                featureView = binding.sixthFeatureText;
                break;
            case 4:
                featureView = binding.seventhFeatureText;
                break;
            case 5:
                featureView = binding.fifthFeatureText;
                break;
            case 6:
                featureView = binding.fourthFeatureText;
                break;
            case 7:
                featureView = binding.eighthFeatureText;
                break;
            case 8:
                featureView = binding.firstFeatureText;
                break;
            case 11:
            case 12:
            case 13:
                featureView = binding.secondFeatureText;
                break;
            default:
                break;
        }
        if (featureView != null) {
            // The view must leave its parent before addView, which throws if the child already has
            // one; index 1 puts it second.
            binding.featureList.removeView(featureView);
            binding.featureList.addView(featureView, 1);
        }

        // Sets buttons, spinners and icons for the current flags before the layout becomes
        // visible.
        updateVisibility();

        setContentView(binding.root);
        onPlayServicesOk();
    }

    @Override
    public final void onPause() {
        if (binding != null) {
            ((ViewGroup.MarginLayoutParams) binding.planContainer.getLayoutParams()).bottomMargin = bottomMarginPx;
            binding.planContainer.requestLayout();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        onLicensePaused();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        // Uses the same keys onCreate reads on recreation, and encodes caller with s.n as
        // createIntent does.
        outState.putLong("pro.millisatstartup", startupMillis);
        outState.putInt("pro.caller", s.n(caller));

        // A null subscription writes nothing, so Subscription.parseFromBundle in onCreate sees no
        // subscription data.
        if (subscription != null) {
            subscription.addToBundle(outState);
        }
    }
}
