/*
 * Started service that holds each start request until AppConfig reports readiness, then routes it
 * to a MultiplexHandler on its own worker thread. Before that, a request may initialize partner
 * connections (on retry) or read a Firebase day total (for a scheduled time). These steps share
 * state keyed by startId and by partner unique id. startWorkerThread must run before the first
 * onStartCommand, because it creates startTimes and pendingIntents.
 */
package app.service;

import app.coroutines.MultiplexHandler;

import app.handler.DayRangeFactory;

import app.runtime.AppConfig;

import app.wrapper.WeightReporter;

import app.repository.DiaryRepository;

import app.partners.DrinkTypes;

import partner.connection.PartnerConnection;
import partner.connection.PartnerSyncProvider;

import com.google.firebase.database.DatabaseReference;

import app.util.AmountComparator;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.fragment.app.s;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;

import org.joda.time.DateTime;

public abstract class DataService extends Service {
    public static final int FLAG_NONE = 0;

    static {
        AmountComparator.makeLogTag(DataService.class.getSimpleName());
    }

    public final String serviceName;

    public SparseArray startTimes;

    public Looper looper;

    public MultiplexHandler handler;

    /**
     * Holds requests received before ready, keyed by startId, until onConfigReady replays them.
     */
    public SparseArray pendingIntents;

    public boolean ready = false;

    /**
     * Set by the first request that arrives before ready, so AppConfig.register runs at most once
     * per instance.
     */
    public boolean initializing = false;

    /**
     * Optional scheduled time per startId; handleStartRequest reads and removes the entry, so each
     * time is used at most once.
     */
    public SparseArray pendingTimes = null;

    public SparseBooleanArray pendingRetries = null;

    /**
     * Partner connections keyed by unique id; ids found here are skipped during initialization,
     * and every connection is destroyed in onDestroy.
     */
    public HashMap activeServices = null;

    public Stack pendingTypes = null;

    public DataService(String name) {
        serviceName = name;
    }

    /**
     * Pops ids until it finds one that needs initializing, recursing past any that are already
     * active or have no enabled transaction type. The first id that qualifies gets initialize with
     * an InitCallback holding time, intent and startId, and this call then returns without
     * dispatching. Once the stack is empty, the request goes to scheduleAt if a time is set,
     * otherwise straight to the handler.
     */
    public final void processNextTransaction(Long time, Intent intent, int startId) {
        if (pendingTypes.empty()) {
            if (time != null)
                scheduleAt(time.longValue(), intent, startId);
            else
                sendToHandler(intent, startId);
            return;
        }
        String uniqueId = (String) pendingTypes.pop();
        if (activeServices == null)
            activeServices = new HashMap();
        if (activeServices.containsKey(uniqueId)) {
            processNextTransaction(time, intent, startId);
            return;
        }

        PartnerConnection service = android.support.v4.media.session.a_2.g(getApplicationContext(), uniqueId);
        if (!service.getInfo().isAnyTransactionTypeSupportedAndEnabledInSettings(getApplicationContext())) {
            processNextTransaction(time, intent, startId);
            return;
        }

        InitCallback initCallback = new InitCallback();
        initCallback.service = this;
        initCallback.time = time;
        initCallback.intent = intent;
        initCallback.startId = startId;
        service.initialize(initCallback);
    }

    /**
     * Reads the day total for the given time and lets DayTotalCallback dispatch the intent. The
     * callback and the 1000 ms TimeoutTask share one Timer, so cancelling it drops the timeout.
     * The timeout is scheduled only when useChildListeners() is true.
     */
    public final void scheduleAt(long millis, Intent intent, int startId) {
        Timer timer = new Timer();
        DatabaseReference source = DiaryRepository.dayTotalRef(new DateTime(millis));
        DayTotalCallback callback = new DayTotalCallback(this, timer, source, intent, startId);
        if (AppConfig.useChildListeners()) {
            TimeoutTask task = new TimeoutTask(this, timer, source, callback, intent, startId);
            timer.schedule(task, 1000L);
        }
        source.k(callback);
    }

    public abstract void handleIntent(Intent intent);

    public final void sendToHandler(Intent intent, int startId) {
        // arg1 carries the startId and obj the intent, for processing on the worker thread.
        Message message = handler.obtainMessage();
        message.arg1 = startId;
        message.obj = intent;
        handler.sendMessage(message);
    }

    public final void startWorkerThread() {
        pendingIntents = new SparseArray();
        startTimes = new SparseArray();
        HandlerThread thread = new HandlerThread(s.A(new StringBuilder("BaseDataService["),
                serviceName, "]"));
        thread.start();
        // The looper is kept so onDestroy can quit the worker thread.
        looper = thread.getLooper();
        handler = new MultiplexHandler(this, looper, 4);
    }

    /**
     * Chooses a route for one request. With neither a scheduled time nor a retry flag, the request
     * goes straight to the handler. On retry, a fresh stack gets every provider that is not yet
     * active and has an enabled transaction type. Example: a time with no retry leaves the stack
     * empty, so the request goes to scheduleAt.
     */
    public final void handleStartRequest(Intent intent, int startId) {
        Long scheduledTime = null;
        if (pendingTimes != null) {
            scheduledTime = (Long) pendingTimes.get(startId);
            pendingTimes.remove(startId);
        }
        // Sentinel time, replaced by the value derived from the current settings
        if (scheduledTime != null && scheduledTime.longValue() == -5364666000000L)
            scheduledTime = DayRangeFactory.forToday(AppConfig.getTracker().getReminder()).start.getMillis();

        boolean retry = false;
        if (pendingRetries != null) {
            retry = pendingRetries.get(startId, false);
            pendingRetries.delete(startId);
        }

        if (scheduledTime == null && !retry) {
            sendToHandler(intent, startId);
            return;
        }

        pendingTypes = new Stack();

        if (retry) {
            if (activeServices == null)
                activeServices = new HashMap();
            for (PartnerSyncProvider profile
                    : (ArrayList<PartnerSyncProvider>) DrinkTypes.getAll(getApplicationContext())) {
                if (activeServices.containsKey(profile.getUniqueId()))
                    continue;
                else if (!profile.isAnyTransactionTypeSupportedAndEnabledInSettings(getApplicationContext()))
                    continue;
                else
                    pendingTypes.push(profile.getUniqueId());
            }
        }

        if (!pendingTypes.empty()) {
            processNextTransaction(scheduledTime, intent, startId);
            return;
        }

        if (scheduledTime != null)
            scheduleAt(scheduledTime.longValue(), intent, startId);
        else
            sendToHandler(intent, startId);
    }

    /**
     * The data are ready (DrinksResultHandler kind 25, the AppConfig listener of this service):
     * the requests that waited go on.
     */
    public final void onConfigReady() {
        // Set before the replay so later requests skip the queue; the queue is swapped first, so
        // the loop walks a snapshot.
        ready = true;
        SparseArray waiting = pendingIntents;
        pendingIntents = new SparseArray();
        for (int i = 0; i < waiting.size(); i++) {
            handleStartRequest((Intent) waiting.valueAt(i), waiting.keyAt(i));
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        // Quitting the looper also drops any messages still queued for the handler.
        looper.quit();
        if (pendingIntents != null)
            pendingIntents.clear();
        AppConfig.unregister(serviceName);
        if (pendingTimes != null)
            pendingTimes.clear();
        if (activeServices != null) {
            for (PartnerConnection service : (Collection<PartnerConnection>) activeServices.values())
                service.destroy();
            activeServices = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onStart(Intent intent, int startId) {
        // Forwards to onStartCommand so both entry points share one path.
        onStartCommand(intent, 1, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the service is disabled, this start id is stopped at once and nothing is recorded.
        if (!WeightReporter.isEnabled(getApplicationContext(), serviceName)) {
            stopSelf(startId);
            return START_REDELIVER_INTENT;
        }

        startTimes.put(startId, System.currentTimeMillis());
        // Until onConfigReady runs, requests are only stored.
        if (!ready) {
            pendingIntents.put(startId, intent);
            if (!initializing) {
                initializing = true;
                AppConfig.register(serviceName, new callbacks.DrinksResultHandler(this, 25));
            }
            return START_REDELIVER_INTENT;
        }

        handleStartRequest(intent, startId);
        return START_REDELIVER_INTENT;
    }
}
