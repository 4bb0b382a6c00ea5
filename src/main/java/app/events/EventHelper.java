package app.events;

import app.prefs.UserProfile;
import app.prefs.PreferenceAdapter;

import app.digest.CharBufferPool;
import app.digest.DigestCache;

import app.insets.WindowInsetsWrapper;
import app.insets.ViewListener;

import app.flags.AppFlags;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zalrano.hydrocoach.services.DrinkLogCreateJobService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderConfig;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DiscountInfo;
import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.data.model.IntentRequiredException;
import com.firebase.ui.auth.ui.email.WelcomeBackEmailLinkPrompt;
import com.firebase.ui.auth.ui.email.WelcomeBackPasswordPrompt;
import com.firebase.ui.auth.ui.idp.WelcomeBackIdpPrompt;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzae;
import com.google.android.gms.internal.firebase_auth_api.zzahk;
import com.google.android.gms.internal.firebase_auth_api.zzv;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.recaptcha.Recaptcha;
import com.google.android.recaptcha.RecaptchaException;
import com.google.android.recaptcha.RecaptchaTasksClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.internal.zzbu;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;

import app.ui.BottomSheetHolder;
import app.ui.CupThemes;
import app.ui.CupDisplay;

import app.colors.CupDrawables;

import app.units.UnitType;
import app.units.GoalUnitConverter;
import app.units.AmountFormatter;

import app.split.ActionListener;

import app.inject.Action;
import app.inject.ContextHolder;
import app.runtime.Listener;
import app.crashtrim.StackTrimmer;

import app.crash.StackTraceTrimmer;
import app.pool.PoolFactory;
import app.time.Ticker;

import app.repo.Defaults;
import app.repo.Repository;
import app.repo.Loader;

import app.config.CoroutineConfig;
import app.datastore.CoroutineDataStore;
import app.supply.Supplier;

import app.handler.SwitchHandler;
import app.progress.ViewModelOwner;
import app.resource.ResourceWrapper;
import app.intake.tasks.TaskPool;
import app.tornezo.DrinkLogCallback;
import app.widget.SerializedResponse;
import app.widget.ResponseBuilder;
import app.debug.DebugExecutor;
import app.wrapper.ErrorWrapper;
import app.wrapper.ResponseWrapper;

import app.net.NetResponse;
import app.net.NetRequest;
import app.net.RetryStrategy;
import app.net.NetLog;
import app.net.CacheRecord;
import app.net.BackoffRetryStrategy;

import app.keys.DecodeOptions;
import app.keys.DigestInput;

import app.hashing.DigestSession;

import app.stream.StreamSource;

import app.decode.DecodeListener;
import app.remoteconfig.RolloutConfig;
import app.remoteconfig.RolloutStore;
import app.rollouts.RolloutsSnapshot;
import app.rollouts.RolloutBuilder;

import app.strings.PathBuilder;

import app.padding.ViewPadding;
import app.source.SyncSource;
import app.sync.SyncTask;
import app.sync.Registry;
import app.session.Session;
import app.items.Item;
import app.collection.ItemSet;
import app.dispatch.Dispatcher;
import app.activation.ActivationListener;
import app.authdata.IdpResponseInfo;
import app.authdata.AuthResponseFactory;
import app.authdata.AuthFlowParams;
import app.auth.EmailHandlerHost;
import app.recaptcha.RecaptchaState;
import app.firebase.ApplicationHolder;
import app.text.CharSource;
import app.text.CharSet;
import app.text.SplitIterator;
import app.enums.EnumOrdinals;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import kotlin.coroutines.CoroutineContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves many unrelated roles. The constructor fixes type and what primary and secondary
 * hold, and each method casts them without checking, so calling a method that doesn't match the
 * instance's role fails with a ClassCastException.
 */
public final class EventHelper implements
    UserProfile,
    Action,
    Listener,
    StackTrimmer,
    ViewListener,
    ActivationListener,
    DrinkLogCallback,
    OnFailureListener,
    OnSuccessListener,
    Continuation
{
    public static volatile EventHelper sharedInstance;
    // Selects which behaviour the shared callback methods take
    public final int type;
    public Object primary;
    public Object secondary;

    public EventHelper(int type) {
        this.type = type;
        switch (type) {
            case 18:
                primary = new DigestCache(1000L);
                secondary = PoolFactory.create(10, new AppFlags(27));
                return;
            case 22:
                return;
            default:
                primary = null;
                // Type-0 instances start without analytics, which getInstanceWithAnalytics sets
                // later. The formatter starts as metric with US formatting.
                secondary = new AmountFormatter(UnitType.METRIC, Locale.US);
                return;
        }
    }

    public EventHelper(int type, Object primary, Object secondary) {
        this.type = type;
        this.primary = primary;
        this.secondary = secondary;
    }

    public EventHelper(Registry registry) {
        this.type = 11;
        this.primary = registry.executor;
        this.secondary = registry.createLogger("EventRaiser");
    }

    public EventHelper(AppFlags httpStack) {
        this.type = 12;
        com.android.volley.toolbox.a_2 pool = new com.android.volley.toolbox.a_2();
        this.primary = httpStack;
        this.secondary = pool;
    }

    public EventHelper(Context context) {
        this.type = 13;
        Preconditions.checkNotNull(context);
        Resources resources = context.getResources();
        this.primary = resources;
        // The package that owns this resource id becomes the package searched by
        // getStringResource.
        this.secondary = resources.getResourcePackageName(2131951871);
    }

    public EventHelper(Object secondary, Object primary, int type, boolean marker) {
        this.type = type;
        this.secondary = secondary;
        this.primary = primary;
    }

    public EventHelper(StreamSource source) {
        this.type = 19;
        this.secondary = source;
    }

    public EventHelper(StackTrimmer[] trimmers) {
        this.type = 6;
        this.primary = trimmers;
        this.secondary = new StackTraceTrimmer(22);
    }

    public static void putBasicUserStats(AnalyticsBundle stats, Bundle params) {
        String currentUserId = android.support.v4.media.session.a_2.l();
        // uid is added only when a user id is available, and otherwise the key is left out.
        if (currentUserId != null) {
            params.putString("uid", currentUserId);
        }
        params.putInt("days_in_use", stats.daysInUse);
        params.putInt("app_launch_count", stats.appLaunchCount);
    }

    public static void putDrinkLogParams(Bundle params, DrinkEntry log, UnitType unitType) {
        // Only whether a title exists is logged, never its text.
        params.putBoolean("title", !TextUtils.isEmpty(log.getTitle()));
        params.putLong("amount_ml", GoalUnitConverter.toMl(DrinkEntry.getAmountOrFallback(log, unitType, 0)));
        params.putInt("hydration_factor", DrinkEntry.getHydrationFactorSafely(log));
        params.putString("color", CupDrawables.colorName(DrinkEntry.getColorSafely(log)));
        params.putString("cup_theme", CupThemes.themeName(DrinkEntry.getCupThemeIdSafely(log)));
        params.putString("cup_type", CupDisplay.typeName(DrinkEntry.getCupTypeIdSafely(log, unitType)));
        // The maximum amount is always read in metric, whatever unitType is passed.
        params.putLong("max_amount_ml", GoalUnitConverter.toMl(DrinkEntry.getMaxAmountSafely(log, UnitType.METRIC)));
    }

    public static void putNotificationParams(Bundle params, ReminderConfig settings) {
        params.putBoolean("mute_drink_noti", ReminderConfig.getMuteReminderSafely(settings));
        params.putBoolean("show_tips", ReminderConfig.getShowTipsSafely(settings));
        int ledColor = ReminderConfig.getLedColorSelectedPositionSafely(settings);
        String ledColorName;
        switch (ledColor) {
            case 0:
                ledColorName = "none";
                break;
            case 1:
                ledColorName = "white";
                break;
            case 2:
                ledColorName = "red";
                break;
            case 3:
                ledColorName = "yellow";
                break;
            case 4:
                ledColorName = "green";
                break;
            case 5:
                ledColorName = "cyan";
                break;
            // LED value 6 and any unknown value are both reported as "blue".
            case 6:
            default:
                ledColorName = "blue";
                break;
            case 7:
                ledColorName = "purple";
                break;
        }
        params.putString("led_color", ledColorName);
        params.putBoolean("vibrate", ReminderConfig.getDoVibrateSafely(settings));
        params.putBoolean("show_actions", ReminderConfig.getShowActionsSafely(settings));
    }

    public static void putReminderDelayParams(Bundle params, ReminderConfig settings) {
        params.putInt("delay_millis", ReminderConfig.getRemindDelaySafely(settings));
        params.putInt("repeat_count", ReminderConfig.getReminderRepeatCountSafely(settings));
    }

    public static void putDiscountParams(Bundle params, DiscountInfo settings) {
        // A null discount adds no parameters at all.
        if (settings == null) {
            return;
        }
        String campaignName = settings.getCampaign();
        params.putString("discount_campaign", TextUtils.isEmpty(campaignName) ? "empty" : campaignName);
        params.putInt("discount_percent", settings.getPercent());
        params.putInt("discount_total_hours_valid", settings.getTotalHoursValid());
        long timeLeft = settings.getValidUntil() - System.currentTimeMillis();
        // Whole hours left, taken modulo 24. For example, 26 hours left gives 2, and an expired
        // discount gives a negative value that is clamped to 0.
        int hoursLeft = Math.max(0, (int) ((timeLeft / 3600000L) % 24L));
        params.putInt("discount_hours_left", hoursLeft);
    }

    public static void putLaunchCounts(AnalyticsBundle stats, Bundle params) {
        params.putInt("days_in_use", stats.daysInUse);
        params.putInt("app_launch_count", stats.appLaunchCount);
        params.putInt("pro_launch_count", stats.proLaunchCount);
        params.putInt("discount_launch_count", stats.discountLaunchCount);
        params.putInt("discount_today_launch_count", stats.discountTodayLaunchCount);
        params.putInt("why_ads_launch_count", stats.whyAdsLaunchCount);
        params.putInt("goal_reached_launch_count", stats.goalReachedLaunchCount);
    }

    public static void putGoalLaunchStats(AnalyticsBundle stats, Bundle params) {
        String currentUserId = android.support.v4.media.session.a_2.l();
        if (currentUserId != null) {
            params.putString("uid", currentUserId);
        }
        params.putInt("days_in_use", stats.daysInUse);
        params.putInt("app_launch_count", stats.appLaunchCount);
        params.putInt("goal_reached_launch_count", stats.goalReachedLaunchCount);
    }

    public static void putUsageStats(AnalyticsBundle stats, Bundle params) {
        String currentUserId = android.support.v4.media.session.a_2.l();
        if (currentUserId != null) {
            params.putString("uid", currentUserId);
        }
        params.putInt("days_in_use", stats.daysInUse);
        params.putInt("app_launch_count", stats.appLaunchCount);
    }

    public static ResourceWrapper decodeAnimatedImage(ImageDecoder.Source source, int width, int height, DecodeOptions options) throws IOException {
        Drawable drawable = ImageDecoder.decodeDrawable(source, new DecodeListener(width, height, options));
        // A static image decodes to some other drawable type and is rejected with an IOException.
        if (!(drawable instanceof AnimatedImageDrawable)) {
            throw new IOException("Received unexpected drawable type for animated image, failing: " + drawable);
        }
        return new ResourceWrapper((AnimatedImageDrawable) drawable, 1);
    }

    /**
     * The method lock makes the null check and the creation atomic, so only one shared instance is
     * ever created.
     */
    public static synchronized EventHelper getInstance() {
        if (sharedInstance == null) {
            synchronized (EventHelper.class) {
                sharedInstance = new EventHelper(0);
            }
        }
        return sharedInstance;
    }

    /**
     * Analytics is attached only once. A null context leaves it unset, and logEvent then reports
     * the event as dropped instead of sending it.
     */
    public static synchronized EventHelper getInstanceWithAnalytics(Context context) {
        if (sharedInstance == null) {
            synchronized (EventHelper.class) {
                sharedInstance = new EventHelper(0);
            }
        }
        if (sharedInstance.primary != null || context == null) {
            return sharedInstance;
        }
        // Uses the application context so the shared instance never keeps an Activity alive.
        sharedInstance.primary = FirebaseAnalytics.getInstance(context.getApplicationContext());
        return sharedInstance;
    }

    public static String getPresetLabel(int preset, String fallback) {
        return switch (EnumOrdinals.ordinal(preset)) {
            case 0 -> "custom";
            case 1 -> "predefined";
            case 2 -> "calculated";
            default -> fallback;
        };
    }

    public static String getUnitName(UnitType type, String fallback) {
        return type == UnitType.US ? "us" : type == UnitType.METRIC ? "metric" : fallback;
    }

    /**
     * findMatches reads secondary as an ActionListener, which this factory supplies.
     */
    public static EventHelper forCharacter(final char value) {
        final CharSource charSource = new CharSource(value);
        return new EventHelper(
            new ActionListener(charSource, 1), CharSet.NONE, 15, false
        );
    }

    // Logs a "used_<name>" event without parameters
    public void logUsedFeature(String name) {
        // Event names are built from the feature name, so it must already be a valid event-name
        // fragment.
        logEvent("used_" + name, null);
    }

    // Shows all children of the group and schedules a hierarchy refresh
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        PreferenceGroup group = (PreferenceGroup) this.primary;
        group.b0 = Integer.MAX_VALUE;
        PreferenceAdapter adapter = (PreferenceAdapter) this.secondary;
        // Removing the pending runnable first means repeated clicks leave only one sync queued.
        adapter.handler.removeCallbacks(adapter.syncRunnable);
        adapter.handler.post(adapter.syncRunnable);
        return true;
    }

    /**
     * Loops until it gets a 2xx or 304 response or an error is thrown. Every failure that may be
     * retried goes through the retry policy, which throws once the retry budget is used up.
     */
    public NetResponse performRequest(final NetRequest request) {
        try {
            final long startTime = SystemClock.elapsedRealtime();
            while (true) {
                // Reset on every attempt so a body or response from an earlier try never affects
                // how this failure is classified.
                byte[] responseBody = null;
                com.android.volley.toolbox.a_2 response = null;
                IOException failure;
                try {
                    final CacheRecord entry = request.getCacheEntry();
                    Map<String, String> headers;
                    // Conditional headers are sent only when a cached entry exists: the ETag goes
                    // in If-None-Match, and a positive lastModified goes in If-Modified-Since.
                    if (entry == null) {
                        headers = Collections.emptyMap();
                    } else {
                        headers = new HashMap<>();
                        final String etag = entry.etag;
                        if (etag != null) {
                            headers.put("If-None-Match", etag);
                        }
                        final long lastModified = entry.lastModified;
                        if (lastModified > 0L) {
                            // HTTP dates must be in English and in GMT, so the locale and time
                            // zone are pinned rather than taken from the device.
                            final DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                            headers.put("If-Modified-Since", dateFormat.format(new Date(lastModified)));
                        }
                    }
                    response = ((AppFlags) this.primary).executeRequest(request, headers);

                    final int statusCode = response.a;
                    final List responseHeaders = Collections.unmodifiableList(response.b);
                    // 304 means the cached copy is still valid. No body is read and the cached
                    // entry is answered with the new headers.
                    if (statusCode == 304) {
                        SystemClock.elapsedRealtime();
                        return ResponseWrapper.notModifiedResponse(request, responseHeaders);
                    }
                    final InputStream bodyStream = (InputStream) response.d;
                    if (bodyStream != null) {
                        responseBody = ResponseWrapper.readBody(bodyStream, response.c, (com.android.volley.toolbox.a_2) this.secondary);
                    } else {
                        // A missing body stream is treated as an empty body, so a 2xx response
                        // never carries a null array.
                        responseBody = new byte[0];
                    }

                    long elapsedTime = SystemClock.elapsedRealtime() - startTime;
                    // Logs every response when verbose, and otherwise only responses slower than 3
                    // seconds.
                    if (NetLog.verbose || elapsedTime > 3000L) {
                        NetLog.debug(
                            "HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], [retryCount=%s]",
                            new Object[]{
                                request,
                                elapsedTime,
                                (responseBody != null) ? responseBody.length : "null",
                                statusCode,
                                ((BackoffRetryStrategy) request.getRetryPolicy()).currentRetryCount
                            }
                        );
                    }
                    // Any non-2xx code is turned into an IOException so that it goes through the
                    // same classification as transport failures below.
                    if (statusCode < 200 || statusCode > 299) {
                        throw new IOException();
                    }
                    SystemClock.elapsedRealtime();
                    return new NetResponse(statusCode, responseBody, false, responseHeaders);
                } catch (final IOException e) {
                    failure = e;
                }

                ErrorWrapper errorWrapper;
                if (failure instanceof SocketTimeoutException) {
                    errorWrapper = new ErrorWrapper(12, "socket", new TimeoutError());
                } else {
                    if (failure instanceof MalformedURLException) {
                        // A bad URL is never retried, because every attempt would fail the same
                        // way.
                        throw new RuntimeException("Bad URL " + request.getUrl(), failure);
                    }
                    // A response exists but its body is null only when reading the body failed,
                    // and that case is retried as a network error.
                    if (response != null) {
                        final int statusCode = response.a;
                        NetLog.error("Unexpected response code %d for %s", statusCode, request.getUrl());
                        if (responseBody != null) {
                            final List responseHeaders = Collections.unmodifiableList(response.b);
                            SystemClock.elapsedRealtime();
                            final NetResponse networkResponse = new NetResponse(statusCode, responseBody, false, responseHeaders);
                            // 401/403 are retried as auth failures. Other 4xx codes are thrown at
                            // once. 5xx is retried only if the request allows it. Any other code,
                            // such as a 3xx other than 304, is thrown as a server error.
                            if (statusCode == 401 || statusCode == 403) {
                                errorWrapper = new ErrorWrapper(12, "auth", new AuthFailureError(networkResponse));
                            } else if (statusCode >= 400 && statusCode <= 499) {
                                throw new ClientError(networkResponse);
                            } else if (statusCode < 500 || statusCode > 599 || !request.shouldRetryServerErrors()) {
                                throw new ServerError(networkResponse);
                            } else {
                                errorWrapper = new ErrorWrapper(12, "server", new ServerError(networkResponse));
                            }
                        } else {
                            errorWrapper = new ErrorWrapper(12, "network", new NetworkError());
                        }
                    } else {
                        // No response at all means the connection failed, and this is retried only
                        // if the request opts in.
                        if (!request.shouldRetryConnectionErrors()) {
                            throw new NoConnectionError(failure);
                        }
                        errorWrapper = new ErrorWrapper(12, "connection", new NoConnectionError());
                    }
                }

                final String logTag = (String) errorWrapper.label;
                final RetryStrategy retryPolicy = request.getRetryPolicy();
                // Read before the backoff below changes the policy, so the marker records the
                // timeout of the attempt that just failed.
                final int originalTimeout = request.getTimeoutMs();
                try {
                    final VolleyError volleyError = (VolleyError) errorWrapper.error;
                    final BackoffRetryStrategy defaultPolicy = (BackoffRetryStrategy) retryPolicy;
                    // Each failure counts as one retry and grows the timeout by the multiplier.
                    // For example, 2500 ms with a multiplier of 1.0 becomes 5000 ms. Once the
                    // count passes maxNumRetries, the classified error is thrown.
                    final int retryCount = ++defaultPolicy.currentRetryCount;
                    final int currentTimeout = defaultPolicy.currentTimeoutMs;
                    defaultPolicy.currentTimeoutMs = currentTimeout + (int) (currentTimeout * defaultPolicy.backoffMultiplier);
                    if (retryCount > defaultPolicy.maxNumRetries) {
                        throw volleyError;
                    }
                } catch (final VolleyError volleyError) {
                    request.addMarker(logTag + "-timeout-giveup [timeout=" + originalTimeout + "]");
                    throw volleyError;
                }
                request.addMarker(logTag + "-retry [timeout=" + originalTimeout + "]");
            }
        } catch (Throwable t) {
            // Rethrows checked Volley errors as they are, without wrapping them, even though this
            // method declares no checked exceptions.
            throw rethrow(t);
        }
    }

    public void logQuickGoalFinished(int pageFlag, long goal, UnitType unitType) {
        final Bundle params = new Bundle();
        params.putLong("goal_ml", GoalUnitConverter.toMl(goal));
        params.putString("goal_formatted", formatGoal(unitType, goal));
        params.putString("unit", getUnitName(unitType, "empty"));
        params.putString("page", getPresetLabel(pageFlag, "empty"));
        logEvent("quick_goal_finish_with_goal", params);

        // The same bundle goes to the general event, then to the page-specific one, then a setup
        // event is logged with finish_activity "quick_goal".
        if (pageFlag == 2) {
            logEvent("quick_goal_finish_with_predefine", params);
        } else if (pageFlag == 1) {
            logEvent("quick_goal_finish_with_custom", params);
        }
        logSetupGoalFinished(goal, unitType, pageFlag, "quick_goal");
    }

    public void logSetupGoalFinished(long goal, UnitType unitType, int pageFlag, String finishActivity) {
        final Bundle params = new Bundle();
        params.putLong("goal_ml", GoalUnitConverter.toMl(goal));
        params.putString("goal_formatted", formatGoal(unitType, goal));
        params.putString("unit", getUnitName(unitType, "empty"));
        params.putString("page", getPresetLabel(pageFlag, "empty"));
        params.putString("finish_activity", finishActivity);
        logEvent("setup_goal_finished", params);
    }

    public void logShare(String contentType, String itemId) {
        final Bundle params = new Bundle();
        params.putString("content_type", contentType);
        params.putString("item_id", itemId);
        logEvent("share", params);
    }

    public void logAchievementLink(int daysInUse, int launchCount, String socialMedia) {
        final Bundle params = new Bundle();
        params.putString("social_media", socialMedia);
        params.putString("caller", "achievements");
        params.putInt("days_in_use", daysInUse);
        params.putInt("app_launch_count", launchCount);
        final String currentUserId = android.support.v4.media.session.a_2.l();
        if (currentUserId != null) {
            params.putString("uid", currentUserId);
        }
        logEvent("social_link_pressed", params);

        // caller is fixed to "achievements", so the second event depends only on socialMedia being
        // non-empty.
        if (!TextUtils.isEmpty("achievements") && !TextUtils.isEmpty(socialMedia)) {
            logEvent("achievements_" + socialMedia + "_link_pressed", params);
        }
    }

    public List<String> findMatches(String text) {
        ActionListener actionListener = (ActionListener) this.secondary;
        SplitIterator it = new SplitIterator(actionListener, this, text);
        ArrayList arrayList = new ArrayList();
        while (it.hasNext()) {
            arrayList.add((String) it.next());
        }
        // The caller receives a read-only list of every piece the iterator yields.
        return Collections.unmodifiableList(arrayList);
    }

    @Override
    public void finishJob() {
        DrinkLogCreateJobService jobService = (DrinkLogCreateJobService) this.secondary;
        // false tells the scheduler not to reschedule the job.
        jobService.jobFinished((JobParameters) this.primary, false);
    }

    public void logAdPass(String id) {
        // An empty or null id logs nothing, since the id is part of the event name.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        final Bundle params = new Bundle();
        params.putString("id", id);
        logEvent("ad_pass_" + id, params);
    }

    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets) {
        ViewPadding initialPadding = (ViewPadding) this.secondary;
        int start = initialPadding.start;
        BottomSheetHolder holder = (BottomSheetHolder) this.primary;
        int insetTop = insets.getTopInset();
        BottomSheetBehavior behavior = (BottomSheetBehavior) holder.behavior;
        behavior.r = insetTop;
        boolean isRtl = view.getLayoutDirection() == 1;
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        boolean padBottom = behavior.m;
        if (padBottom) {
            paddingBottom = (behavior.q = insets.getBottomInset()) + initialPadding.bottom;
        }
        int end = initialPadding.end;
        if (behavior.n) {
            // In RTL layouts the left edge is the end side, so start and end are swapped when
            // mapping them to left and right.
            paddingLeft = (isRtl ? end : start) + insets.getLeftInset();
        }
        if (behavior.o) {
            int sidePadding = isRtl ? start : end;
            paddingRight = insets.getRightInset() + sidePadding;
        }
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        boolean handleGestureInsets = holder.handleGestureInsets;
        if (handleGestureInsets) {
            behavior.k = insets.impl.getGestureInsets().bottom;
        }
        // behavior.H() runs only when bottom or gesture insets were stored into the behavior.
        if (!padBottom && !handleGestureInsets) {
            return insets;
        }
        behavior.H();
        return insets;
    }

    @Override
    public Object get() {
        // Type 4 builds a data store, and every other type builds a repository. Each call creates
        // a new instance.
        switch (type) {
            case 4:
                CoroutineConfig coroutineConfig = (CoroutineConfig) ((Supplier) this.primary).get();
                CoroutineContext coroutineContext = (CoroutineContext) ((ContextHolder) this.secondary).value;
                return new CoroutineDataStore(coroutineConfig, coroutineContext);
            default:
                Ticker ticker = new Ticker(18);
                StackTraceTrimmer stackTraceTrimmer = new StackTraceTrimmer(18);
                Defaults defaults = Defaults.DEFAULT;
                Object loader = ((SwitchHandler) this.primary).get();
                return new Repository(ticker, stackTraceTrimmer, defaults, (Loader) loader, (Supplier) this.secondary);
        }
    }

    @Override
    public boolean onEventTriggered(Session session, Item item, int eventType) {
        ItemSet itemSet = (ItemSet) this.primary;
        if (itemSet.contains(item)) {
            Dispatcher dispatcher = (Dispatcher) this.secondary;
            dispatcher.dispatch(item, eventType);
        }
        // Always returns false, whether or not the item was dispatched.
        return false;
    }

    @Override
    public StackTraceElement[] trimStackTrace(StackTraceElement[] elements) {
        int i;
        // Traces of up to 1024 frames are returned unchanged. The secondary trimmer is the last
        // resort when the result is still longer.
        if (elements.length <= 1024) {
            return elements;
        }
        StackTraceElement[] trimmed = elements;
        StackTrimmer[] trimmers = (StackTrimmer[]) this.primary;
        for (i = 0; i < 1; i++) {
            StackTrimmer trimmer = trimmers[i];
            if (trimmed.length <= 1024) {
                break;
            }
            trimmed = trimmer.trimStackTrace(elements);
        }
        if (trimmed.length > 1024) {
            trimmed = ((StackTraceTrimmer) this.secondary).trimStackTrace(trimmed);
        }
        return trimmed;
    }

    // Uses a pooled DigestSession to feed data and produce the hex string of the hash
    public String computeDigestHex(DigestInput input) {
        // The pooled session is returned in finally, so a failure while feeding the digest still
        // gives it back to the pool.
        DigestSession session = (DigestSession) ((TaskPool) this.secondary).acquire();
        try {
            input.updateDigest(session.messageDigest);
            byte[] hashBytes = session.messageDigest.digest();
            // The hex buffer is static and shared, so it is filled and copied into the String
            // under its own lock.
            char[] buf = CharBufferPool.buffer;
            synchronized (buf) {
                for (int idx = 0; idx < hashBytes.length; ++idx) {
                    // Masks off sign extension. Byte -81 becomes 175, which yields the high nibble
                    // 10 and the low nibble 15, each used as an index into hexChars.
                    int intValue = hashBytes[idx] & 0xFF;
                    char[] hexChars = CharBufferPool.hexChars;
                    buf[idx * 2] = hexChars[intValue >>> 4];
                    buf[idx * 2 + 1] = hexChars[intValue & 0xF];
                }
                // The String is built from the whole buffer, so the buffer length must be exactly
                // twice the digest length, for example 64 chars for a 32-byte digest.
                return new String(buf);
            }
        } finally {
            ((TaskPool) this.secondary).release(session);
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Type 14 only logs with tag primary and message secondary. Every other type fails the
        // completion source and then notifies through the context.
        switch (type) {
            case 14:
                final String tag = (String) primary;
                Log.w(tag, (String) this.secondary, e);
                break;
            default:
                TaskCompletionSource source = (TaskCompletionSource) primary;
                source.setException(e);
                BottomSheetHolder.notifyFailure((Context) secondary);
                break;
        }
    }

    @Override
    // Routes to the welcome-back prompt that matches the provider found for the email
    public void onSuccess(Object selectedProvider) {
        String identifier = (String) selectedProvider;
        EmailHandlerHost handlerHost = (EmailHandlerHost) this.secondary;
        if (identifier == null) {
            Log.w("EmailProviderResponseHa", "No providers known for user (" + ((String) this.primary) + ") this email address may be reserved.");
            handlerHost.setResult(AuthResponseFactory.forFailure(new FirebaseUiException(0)));
            return;
        } else if ("password".equalsIgnoreCase(identifier)) {
            Application app = handlerHost.getApplication();
            AuthFlowParams params = (AuthFlowParams) handlerHost.arguments;
            String email = (String) this.primary;
            IdpResponseInfo info = new IdpResponseInfo("password", email, null, null, null);
            SerializedResponse serialized = new ResponseBuilder(info).build();
            Intent loginIntent = ViewModelOwner.createIntent(app, WelcomeBackPasswordPrompt.class, params).putExtra("extra_idp_response", serialized);
            handlerHost.setResult(AuthResponseFactory.forFailure(new IntentRequiredException(loginIntent, 104)));
            return;
        } else if ("emailLink".equalsIgnoreCase(identifier)) {
            Application app = handlerHost.getApplication();
            AuthFlowParams params = (AuthFlowParams) handlerHost.arguments;
            String email = (String) this.primary;
            IdpResponseInfo info = new IdpResponseInfo("emailLink", email, null, null, null);
            SerializedResponse serialized = new ResponseBuilder(info).build();
            Intent loginIntent = ViewModelOwner.createIntent(app, WelcomeBackEmailLinkPrompt.class, params).putExtra("extra_idp_response", serialized);
            handlerHost.setResult(AuthResponseFactory.forFailure(new IntentRequiredException(loginIntent, 112)));
            return;
        } else {
            Application app = handlerHost.getApplication();
            AuthFlowParams params = (AuthFlowParams) handlerHost.arguments;
            String email = (String) this.primary;
            IdpResponseInfo user = new IdpResponseInfo(identifier, email, null, null, null);
            // The IDP prompt gets no serialized response. The user info travels in extra_user
            // instead.
            Intent idpIntent = ViewModelOwner.createIntent(app, WelcomeBackIdpPrompt.class, params).putExtra("extra_idp_response", (Parcelable) null).putExtra("extra_user", user);
            handlerHost.setResult(AuthResponseFactory.forFailure(new IntentRequiredException(idpIntent, 103)));
            return;
        }
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is erased, so any Throwable
     * is thrown unchanged. The return type only lets callers write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // Builds the rollouts state from the rollout metadata of the config
    public RolloutsSnapshot parseRolloutsState(RolloutConfig rolloutConfig) throws FirebaseRemoteConfigClientException {
        // Any JSON error in any rollout aborts the whole parse with a client exception, so no
        // partial state is returned.
        JSONArray jsonArray = rolloutConfig.rolloutsMetadata;
        long timestamp = rolloutConfig.templateVersion;

        HashSet rollouts = new HashSet();
        int i = 0;
        while (i < jsonArray.length()) {
            try {
                JSONObject rolloutJson = jsonArray.getJSONObject(i);
                String rolloutId = rolloutJson.getString("rolloutId");
                JSONArray affectedKeys = rolloutJson.getJSONArray("affectedParameterKeys");
                // Only the first affected key is kept. If the list is empty, optString gives "" as
                // the key.
                if (affectedKeys.length() > 1) {
                    Log.w(
                        "FirebaseRemoteConfig",
                        String.format(
                            "Rollout has multiple affected parameter keys.Only the first key will be included in RolloutsState. rolloutId: %s, affectedParameterKeys: %s",
                            rolloutId,
                            affectedKeys
                        )
                    );
                }
                String parameterKey = affectedKeys.optString(0, "");
                // The value comes from the primary store's cached config first, then from the
                // secondary store's, and "" if neither has the key or neither config is cached.
                RolloutConfig config = ((RolloutStore) this.primary).getCachedConfig();
                String defaultValue = null;
                String fetchedValue = null;
                if (config != null) {
                    try {
                        fetchedValue = config.configs.getString(parameterKey);
                    } catch (JSONException ignored) {
                    }
                }
                if (fetchedValue == null) {
                    RolloutConfig fallbackConfig = ((RolloutStore) this.secondary).getCachedConfig();
                    if (fallbackConfig != null) {
                        try {
                            defaultValue = fallbackConfig.configs.getString(parameterKey);
                        } catch (JSONException ignored) {
                        }
                    }
                    fetchedValue = defaultValue != null ? defaultValue : "";
                }

                RolloutBuilder builder = new RolloutBuilder();
                if (rolloutId == null) {
                    throw new NullPointerException("Null rolloutId");
                }
                builder.rolloutId = rolloutId;
                String variantId = rolloutJson.getString("variantId");
                if (variantId == null) {
                    throw new NullPointerException("Null variantId");
                }
                builder.variantId = variantId;
                if (parameterKey == null) {
                    throw new NullPointerException("Null parameterKey");
                }
                builder.parameterKey = parameterKey;
                builder.parameterValue = fetchedValue;
                builder.templateVersion = timestamp;
                builder.setFlags = 1 | builder.setFlags;

                // Collected in a set, so equal rollouts appear only once in the snapshot.
                rollouts.add(builder.build());
                i++;
            } catch (JSONException e) {
                throw new FirebaseRemoteConfigClientException(
                    "Exception parsing rollouts metadata to create RolloutsState.",
                    e
                );
            }
        }
        return new RolloutsSnapshot(rollouts);
    }

    /**
     * Overwrites the unit on the shared formatter before every call, so the unit from a previous
     * call never leaks into this one.
     */
    public String formatGoal(UnitType unitType, long goal) {
        AmountFormatter formatter = (AmountFormatter) this.secondary;
        formatter.unitType = unitType;
        return formatter.format(goal);
    }

    @Override
    public Object then(Task task) throws ApiException, RecaptchaException {
        // A failed task is turned into a failed task holding its message. checkNotNull throws if
        // either the exception or its message is missing.
        if (!task.isSuccessful()) {
            Throwable exception = task.getException();
            Preconditions.checkNotNull(exception);
            String errorMsg = exception.getMessage();
            Preconditions.checkNotNull(errorMsg);
            return Tasks.forException(new zzbu(errorMsg));
        }

        zzahk config = (zzahk) task.getResult();
        String recaptchaKey = config.zza();
        if (!zzae.zzc(recaptchaKey)) {
            // The key must split into exactly four '/' segments, and the fourth is the site key,
            // so "w/x/y/z" gives "z". Any other shape, or an empty fourth segment, fails the task.
            List<String> segments = zzv.zza('/').zza((CharSequence) recaptchaKey);
            String extractedKey = segments.size() == 4 ? segments.get(3) : null;
            if (TextUtils.isEmpty(extractedKey)) {
                return Tasks.forException(new Exception(PathBuilder.concat("Invalid siteKey format ", recaptchaKey)));
            }

            if (Log.isLoggable("RecaptchaHandler", 4)) {
                Log.i("RecaptchaHandler", "Successfully obtained site key for tenant " + this.primary);
            }

            RecaptchaState holder = (RecaptchaState) this.secondary;
            ApplicationHolder factory = (ApplicationHolder) holder.appHolder;
            factory.ensureActive();
            Task<RecaptchaTasksClient> task2 = Recaptcha.fetchTaskClient((Application) factory.context, extractedKey);

            RecaptchaState state = (RecaptchaState) this.secondary;
            String tenantId = (String) this.primary;
            // The config and the client task are stored together under one lock. A later call for
            // the same tenant replaces the earlier client task.
            synchronized (state.lock) {
                state.lastConfig = config;
                ((HashMap) state.taskClients).put(tenantId, task2);
            }
            return task2;
        }

        // Reached when zzae.zzc accepts the key, which this code reports as no site key being
        // configured.
        String errorMsg = PathBuilder.concat("No Recaptcha Enterprise siteKey configured for tenant/project ", (String) this.primary);
        return Tasks.forException(new zzbu(errorMsg));
    }

    /**
     * The cache is locked only around get and put, and the digest is computed outside the lock.
     * Two threads missing on the same input may both compute it, and both store the same value.
     * The value is also stored again on a hit.
     */
    public String getOrComputeDigest(DigestInput input) {
        String existing;
        synchronized (primary) {
            existing = (String) ((DigestCache) primary).get(input);
        }
        if (existing == null) {
            existing = computeDigestHex(input);
        }
        synchronized (primary) {
            ((DigestCache) primary).put(input, existing);
        }
        return existing;
    }

    public String getStringResource(String resourceName) {
        Resources res = (Resources) primary;
        int resId = res.getIdentifier(resourceName, "string", (String) secondary);
        // getIdentifier returns 0 when no such string exists in the package, and that case gives
        // null.
        if (resId == 0) {
            return null;
        }
        return res.getString(resId);
    }

    /**
     * Without analytics the event is not sent. An exception naming the event is passed to c_2.s,
     * and nothing is thrown to the caller.
     */
    public void logEvent(String eventName, Bundle eventData) {
        FirebaseAnalytics analytics = (FirebaseAnalytics) primary;
        if (analytics == null) {
            RuntimeException exception = new RuntimeException(PathBuilder.concatThree("can not send event ", eventName, ". Initialize EventTracker first"));
            com.bumptech.glide.c_2.s(exception);
            return;
        }
        analytics.a.zzy(eventName, eventData);
    }

    public void submitTask(String taskUuid) {
        SyncTask task = new SyncTask((SyncSource) secondary, taskUuid, 0);
        ((DebugExecutor) primary).execute(task);
    }
}
