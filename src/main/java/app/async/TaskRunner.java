package app.async;

import C2.v_2;

import C3.k_2;

import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.diary.DiaryDayFragment2;
import app.diary.DiaryFragment;
import app.diary.RefreshTimerTask;
import app.elteren.GoalInputFragment;
import app.elteren.UserProfile;
import app.handler.DayRange;
import app.runtime.AppConfig;
import app.ui.setup.WeightChooserDialog;

import com.zalrano.hydrocoach.ui.uicomponents.ExtendedViewPager;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.tubesock.WebSocketException;

import app.async.c_2;

import i.H_2;
import i.x_2;

import app.wrapper.i_2;

import o.m_2;

import p.p0_2;

import w4.A1_2;
import w4.F1_2;
import w4.K;
import w4.L_2;
import w4.P1;
import w4.Q0_2;
import w4.U1_2;
import w4.V1_2;
import w4.Y0_2;
import w4.c0_2;
import w4.g0_2;
import w4.h0_2;
import w4.h_2;
import w4.j0_2;
import w4.j1_2;
import w4.k0_2;
import w4.m0_2;
import w4.o1_2;
import w4.p_2;
import w4.q_2;
import w4.r1_2;
import w4.s1_2;
import w4.t0_2;
import w4.u1_2;
import w4.v0_2;
import w4.w0_2;
import w4.x1_2;
import w4.z1_2;

import w5.g_2;

import y6.j;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Timer;

/** Runs one of several small tasks on its target, chosen by kind. */
public final class TaskRunner implements Runnable {
    /**
     * Selects which branch of run() executes; see the constructors for the fixed kinds.
     */
    public final int kind;
    /**
     * Cast to a different type in each branch, so it must match the kind it was created with.
     */
    public final Object target;

    /**
     * Every branch returns after its own work. The default branch handles every kind above 27.
     */
    @Override
    public final void run() {
        int finalLeft;
        int childIndex = 0;
        switch (this.kind) {
            case 0:
                FrameWriter frameWriter = (FrameWriter) this.target;
                try {
                    // Blocks on take() until a frame is queued. Setting closed alone does not wake
                    // a thread that is already waiting.
                    while (!frameWriter.closed && !Thread.interrupted()) {
                        frameWriter.channel.write(frameWriter.queue.take());
                    }
                    // After the loop ends because of close, frames still queued are written before
                    // the thread exits.
                    for (int index = 0; index < frameWriter.queue.size(); index++) {
                        frameWriter.channel.write(frameWriter.queue.take());
                    }
                    return;
                } catch (IOException e) {
                    // An IO failure ends the writer thread. The cause is wrapped so the owner
                    // receives a WebSocketException instead of the raw IOException.
                    WebSocketException webSocketException = new WebSocketException("IO Exception", e);
                    c_2 socketConnection = frameWriter.owner;
                    socketConnection.c.m(webSocketException);
                    // a() runs before b() only when the owner's a field is 3. b() runs in every IO
                    // failure case.
                    if (socketConnection.a == 3) {
                        socketConnection.a();
                    }
                    socketConnection.b();
                    return;
                } catch (InterruptedException ignored) {
                    // On interruption the thread ends without writing anything still in the queue.
                    return;
                }
            case 1:
                Log.i("LicenseChecker", "Check timed out.");
                f5.c_2 resultListener = (f5.c_2) this.target;
                f5.d_2 checker = resultListener.c;
                f5.e_2 validator = resultListener.a;
                SecureRandom secureRandom = f5.d_2.r;
                checker.b(validator);
                f5.d_2.a(resultListener.c, resultListener.a);
                return;
            case 2:
                H_2 toolbarMenuHost = (H_2) this.target;
                x_2 panelCallback = toolbarMenuHost.b;
                // If the menu is an m_2, w() and v() bracket the rebuild. v() sits in the finally
                // block, so it still runs when a panel callback throws.
                Menu menu = toolbarMenuHost.v();
                m_2 actionMenuBuilder = menu instanceof m_2 ? (m_2) menu : null;
                if (actionMenuBuilder != null) {
                    actionMenuBuilder.w();
                }
                try {
                    menu.clear();
                    // onPreparePanel is skipped when onCreatePanelMenu returns false. A menu
                    // refused by either callback is left empty.
                    if (!panelCallback.onCreatePanelMenu(0, menu) || !panelCallback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                    return;
                } finally {
                    if (actionMenuBuilder != null) {
                        actionMenuBuilder.v();
                    }
                }
            case 3:
                ((j0.d_2) this.target).p(0);
                return;
            case 4:
                k.e_2 animatedDrawable = (k.e_2) this.target;
                animatedDrawable.a(true);
                animatedDrawable.invalidateSelf();
                return;
            case 5:
                p0_2 statefulView = (p0_2) this.target;
                // t is cleared before drawableStateChanged() so the state refresh no longer sees
                // the old value.
                statefulView.t = null;
                statefulView.drawableStateChanged();
                return;
            case 6:
                SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) this.target;
                // The keyboard is shown only while f is set. Clearing f afterwards means one
                // request shows it once.
                if (searchAutoComplete.f) {
                    ((InputMethodManager) searchAutoComplete.getContext().getSystemService("input_method")).showSoftInput(searchAutoComplete, 0);
                    searchAutoComplete.f = false;
                    return;
                }
                return;
            case 7:
                ((Toolbar) this.target).u();
                return;
            case 8:
                p0.e_2 drawerSlideTask = (p0.e_2) this.target;
                // finalLeft is where the drawer's left edge should rest so that dragRange pixels
                // of it show. For example, a left drawer 300 wide with dragRange 20 gives -280.
                // For a right drawer in a parent 1080 wide, the same dragRange gives 1060.
                int dragRange = drawerSlideTask.d.o;
                int gravity = drawerSlideTask.c;
                // 3 and 5 are Gravity.LEFT and Gravity.RIGHT.
                boolean isLeft = gravity == 3;
                DrawerLayout drawerLayout = drawerSlideTask.f;
                View drawer;
                if (isLeft) {
                    drawer = drawerLayout.f(3);
                    finalLeft = (drawer != null ? -drawer.getWidth() : 0) + dragRange;
                } else {
                    drawer = drawerLayout.f(5);
                    finalLeft = drawerLayout.getWidth() - dragRange;
                }
                if (drawer != null) {
                    // Nothing moves when the drawer already shows at least dragRange pixels: its
                    // left is at or right of finalLeft for a left drawer, or at or left of it for
                    // a right drawer.
                    if ((!isLeft || drawer.getLeft() >= finalLeft) && (isLeft || drawer.getLeft() <= finalLeft)) {
                        return;
                    }
                    // The slide happens only when j(drawer) returns 0.
                    if (drawerLayout.j(drawer) == 0) {
                        p0.c_2 drawerParams = (p0.c_2) drawer.getLayoutParams();
                        drawerSlideTask.d.s(drawer, finalLeft, drawer.getTop());
                        drawerParams.c = true;
                        drawerLayout.invalidate();
                        // The drawer on the opposite side is passed to d() with true before
                        // touches are cancelled.
                        View otherDrawer = drawerLayout.f(gravity == 3 ? 5 : 3);
                        if (otherDrawer != null) {
                            drawerLayout.d(otherDrawer, true);
                        }
                        // y is set after the cancel pass, so children receive the cancel once
                        // until y is cleared elsewhere.
                        if (!drawerLayout.y) {
                            // Send a cancel event to every child so no touch stays in progress
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // Action 3 is MotionEvent.ACTION_CANCEL.
                            MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                            int childCount = drawerLayout.getChildCount();
                            while (childIndex < childCount) {
                                drawerLayout.getChildAt(childIndex).dispatchTouchEvent(cancelEvent);
                                childIndex++;
                            }
                            cancelEvent.recycle();
                            drawerLayout.y = true;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 9:
                i_2 referenceCleaner = (i_2) this.target;
                // Blocks until a reference is enqueued, then hands it on; runs forever
                while (true) {
                    try {
                        referenceCleaner.i((s1.a_2) ((ReferenceQueue) referenceCleaner.c).remove());
                    } catch (InterruptedException interruption) {
                        Thread.currentThread().interrupt();
                    }
                }
            case 10:
                ((h0_2) this.target).a.F();
                return;
            case 11:
                s1_2 measurementService = ((r1_2) this.target).c;
                w0_2 appComponents = (w0_2) measurementService.a;
                s1_2.B(measurementService, new ComponentName(appComponents.a, "com.google.android.gms.measurement.AppMeasurementService"));
                return;
            case 12:
                s1_2 measurementService2 = ((r1_2) ((v0_2) this.target).c).c;
                t0_2 taskScheduler = ((w0_2) measurementService2.a).r;
                w0_2.k(taskScheduler);
                taskScheduler.s(new j1_2(measurementService2, 2));
                return;
            case 13:
                x1_2 backgroundEvent = (x1_2) this.target;
                A1_2 sessionTracker = (A1_2) backgroundEvent.c.c;
                sessionTracker.i();
                w0_2 appComponents2 = (w0_2) sessionTracker.a;
                c0_2 serviceLogger = appComponents2.q;
                w0_2.k(serviceLogger);
                serviceLogger.u.a("Application going to the background");
                k0_2 appStateStore = appComponents2.p;
                w0_2.i(appStateStore);
                appStateStore.B.a(true);
                sessionTracker.i();
                // d is set after i(), and before the session write and the background log.
                sessionTracker.d = true;
                h_2 serviceSettings = appComponents2.o;
                // The session writer is flushed only when w() is false.
                if (!serviceSettings.w()) {
                    long eventTime = backgroundEvent.b;
                    z1_2 sessionWriter = sessionTracker.f;
                    sessionWriter.a(false, false, eventTime);
                    sessionWriter.c.a();
                }
                c0_2 serviceLogger2 = appComponents2.q;
                w0_2.k(serviceLogger2);
                serviceLogger2.t.b(backgroundEvent.a, "Application backgrounded at: timestamp_millis");
                Y0_2 triggerStore = appComponents2.x;
                w0_2.j(triggerStore);
                triggerStore.i();
                triggerStore.j();
                w0_2 appComponents3 = (w0_2) triggerStore.a;
                s1_2 service = appComponents3.r();
                service.i();
                service.j();
                // Skip the snapshot when the connected service reports a version below 242600
                boolean sendSnapshot = true;
                if (service.v()) {
                    U1_2 serviceClientSettings = ((w0_2) service.a).t;
                    w0_2.i(serviceClientSettings);
                    // For example, a reported 242599 skips the snapshot, while 242600 sends it.
                    sendSnapshot = serviceClientSettings.q0() >= 242600;
                }
                if (sendSnapshot) {
                    s1_2 snapshotService = appComponents3.r();
                    snapshotService.i();
                    snapshotService.j();
                    V1_2 snapshot = snapshotService.w(true);
                    snapshotService.z(new o1_2(snapshotService, snapshot, 2));
                }
                if (serviceSettings.v(null, L_2.T0)) {
                    U1_2 clientSettings = appComponents2.t;
                    w0_2.i(clientSettings);
                    Context context = appComponents2.a;
                    long minLatency;
                    // When Y() accepts the package, the delay is fixed at 1000 ms instead of the
                    // configured E value.
                    if (clientSettings.Y(context.getPackageName(), serviceSettings.c)) {
                        minLatency = 1000;
                    } else {
                        minLatency = serviceSettings.q(context.getPackageName(), L_2.E);
                    }
                    w0_2.k(serviceLogger2);
                    serviceLogger2.v.b(Long.valueOf(minLatency), "[sgtm] Scheduling batch upload with minimum latency in millis");
                    w0_2.h(appComponents2.F);
                    appComponents2.F.n(minLatency);
                    return;
                }
                return;
            case 14:
                P1 uploadController = (P1) this.target;
                uploadController.e().i();
                // Each component is constructed, given k(), and only then stored on the
                // controller. Later steps read these fields.
                uploadController.s = new m0_2(uploadController);
                p_2 uploadClient = new p_2(uploadController);
                uploadClient.k();
                uploadController.c = uploadClient;
                h_2 uploadSettings = uploadController.h0();
                w4.p0_2 uploadConfig = uploadController.a;
                com.google.android.gms.common.internal.L_2.h(uploadConfig);
                uploadSettings.d = uploadConfig;
                u1_2 sessionClient = new u1_2(uploadController);
                sessionClient.k();
                uploadController.q = sessionClient;
                w4.c_2 eventStore = new w4.c_2(uploadController);
                eventStore.k();
                uploadController.f = eventStore;
                g0_2 backgroundTask = new g0_2(uploadController, 1);
                backgroundTask.k();
                uploadController.p = backgroundTask;
                F1_2 uploadScheduler = new F1_2(uploadController);
                uploadScheduler.k();
                uploadController.e = uploadScheduler;
                uploadController.d = new h0_2(uploadController);
                // A mismatch between z and A is logged, but initialization still continues and u
                // is set to true.
                if (uploadController.z != uploadController.A) {
                    uploadController.c().f.c("Not all upload components initialized", uploadController.z, uploadController.A);
                }
                uploadController.u.set(true);
                uploadController.c().v.a("UploadController is now fully initialized");
                uploadController.e().i();
                P1.L(uploadController.c);
                uploadController.c.A();
                p_2 uploadStore = uploadController.c;
                P1.L(uploadStore);
                uploadStore.i();
                uploadStore.j();
                if (uploadStore.T()) {
                    K triggerUriMaxAge = L_2.v0;
                    // A configured maximum age of 0 disables the cleanup entirely.
                    if (((Long) triggerUriMaxAge.a(null)).longValue() != 0) {
                        SQLiteDatabase database = uploadStore.e0();
                        w0_2 appComponents4 = (w0_2) uploadStore.a;
                        String[] selectionArgs = {String.valueOf(System.currentTimeMillis()), String.valueOf(triggerUriMaxAge.a(null))};
                        // abs() removes rows whose timestamp is too far from now in either
                        // direction, including future timestamps. For example, with a maximum age
                        // of 86400000 and now at 1000000000000, rows before 999913600000 or after
                        // 1000086400000 are deleted.
                        int delete = database.delete("trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)", selectionArgs);
                        if (delete > 0) {
                            c0_2 serviceLogger3 = appComponents4.q;
                            w0_2.k(serviceLogger3);
                            serviceLogger3.v.b(Integer.valueOf(delete), "Deleted stale trigger uris. rowsDeleted");
                        }
                    }
                }
                // A stored value of 0 is treated as never set and is seeded with the current time.
                if (uploadController.q.p.a() == 0) {
                    j0_2 lastRunStore = uploadController.q.p;
                    lastRunStore.b(System.currentTimeMillis());
                }
                uploadController.F();
                return;
            case 15:
                w0_2 appComponents5 = (w0_2) this.target;
                U1_2 clientSettings2 = appComponents5.t;
                w0_2.i(clientSettings2);
                clientSettings2.i();
                // Registration goes ahead only when r0() returns 1. Otherwise it only logs.
                if (clientSettings2.r0() == 1) {
                    Y0_2 triggerStore2 = appComponents5.x;
                    w0_2.j(triggerStore2);
                    triggerStore2.i();
                    q_2 pendingTrigger = triggerStore2.t;
                    // Any pending trigger gets a() before a new Q0_2 worker thread starts.
                    if (pendingTrigger != null) {
                        pendingTrigger.a();
                    }
                    w0_2.j(triggerStore2);
                    new Thread(new Q0_2(triggerStore2, 3)).start();
                    return;
                }
                c0_2 serviceLogger5 = appComponents5.q;
                w0_2.k(serviceLogger5);
                serviceLogger5.q.a("registerTrigger called but app not eligible");
                return;
            case 16:
                w0_2 appComponents6 = (w0_2) ((v_2) this.target).b;
                w0_2.h(appComponents6.F);
                // Reschedules using the configured D value as the delay.
                appComponents6.F.n(((Long) L_2.D.a(null)).longValue());
                return;
            case 17:
                FirebaseAuth firebaseAuth = (FirebaseAuth) this.target;
                // Each listener in d is called in iteration order with the same FirebaseAuth
                // instance.
                for (g_2 listener : firebaseAuth.d) {
                    listener.a(firebaseAuth);
                }
                return;
            case 18:
                WeightChooserDialog weightChooserDialog = (WeightChooserDialog) this.target;
                View view = weightChooserDialog.input;
                if (view != null && view.getContext() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService("input_method");
                    if (inputMethodManager != null) {
                        // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                        inputMethodManager.showSoftInput(view, 1);
                        return;
                    }
                    return;
                }
                return;
            case 19:
                // Kinds 24, 19, 20, 21 and 22 are timeout fallbacks that run in that chain:
                // weight, lifestyle, weather, pregnancy, nursing, then a page refresh. Each one
                // nulls its value, cancels the shared timer, marks the item loaded and starts the
                // next observer.
                RefreshTimerTask refreshTimerTask = (RefreshTimerTask) this.target;
                DiaryDayFragment2 diaryDayFragment2 = refreshTimerTask.fragment;
                diaryDayFragment2.lifestyle = null;
                Timer timer = diaryDayFragment2.timeoutTimer;
                if (timer != null) {
                    timer.cancel();
                }
                diaryDayFragment2.lifestyleLoaded = true;
                diaryDayFragment2.observeWeather();
                return;
            case 20:
                RefreshTimerTask refreshTimerTask2 = (RefreshTimerTask) this.target;
                DiaryDayFragment2 diaryDayFragment22 = refreshTimerTask2.fragment;
                diaryDayFragment22.weather = null;
                Timer timer2 = diaryDayFragment22.timeoutTimer;
                if (timer2 != null) {
                    timer2.cancel();
                }
                diaryDayFragment22.weatherLoaded = true;
                diaryDayFragment22.observePregnancy();
                return;
            case 21:
                RefreshTimerTask refreshTimerTask3 = (RefreshTimerTask) this.target;
                DiaryDayFragment2 diaryDayFragment23 = refreshTimerTask3.fragment;
                diaryDayFragment23.pregnancy = null;
                Timer timer3 = diaryDayFragment23.timeoutTimer;
                if (timer3 != null) {
                    timer3.cancel();
                }
                diaryDayFragment23.pregnancyLoaded = true;
                diaryDayFragment23.observeNursing();
                return;
            case 22:
                RefreshTimerTask refreshTimerTask4 = (RefreshTimerTask) this.target;
                DiaryDayFragment2 diaryDayFragment24 = refreshTimerTask4.fragment;
                diaryDayFragment24.nursing = null;
                Timer timer4 = diaryDayFragment24.timeoutTimer;
                if (timer4 != null) {
                    timer4.cancel();
                }
                diaryDayFragment24.nursingLoaded = true;
                diaryDayFragment24.refreshCurrentPage();
                return;
            case 23:
                DiaryDayFragment2.observeTargetInterval(((RefreshTimerTask) this.target).fragment);
                return;
            case 24:
                RefreshTimerTask refreshTimerTask5 = (RefreshTimerTask) this.target;
                DiaryDayFragment2 diaryDayFragment25 = refreshTimerTask5.fragment;
                diaryDayFragment25.actualWeight = null;
                Timer timer5 = diaryDayFragment25.timeoutTimer;
                if (timer5 != null) {
                    timer5.cancel();
                }
                diaryDayFragment25.weightLoaded = true;
                diaryDayFragment25.observeLifestyle();
                return;
            case 25:
                DiaryFragment diaryFragment = (DiaryFragment) this.target;
                // Nothing happens unless the fragment is added, the pager shows item 1999, and
                // AppConfig is ready.
                if (diaryFragment.isAdded() && diaryFragment.viewPager.getCurrentItem() == 1999 && AppConfig.isReady()) {
                    DayRange dayRange = diaryFragment.settings;
                    // A missing range counts as active. Only that path refreshes now and schedules
                    // the next refresh.
                    if (dayRange == null || dayRange.period.isActive()) {
                        diaryFragment.getCurrentPage().refresh();
                        diaryFragment.scheduleRefresh();
                        return;
                    }
                    if (diaryFragment.isAdded()) {
                        ExtendedViewPager extendedViewPager = diaryFragment.viewPager;
                        if (extendedViewPager != null) {
                            // For an inactive period, the pager is flagged to refresh later and
                            // the config is reloaded. No new refresh is scheduled here.
                            extendedViewPager.pendingRefresh = true;
                        }
                    }
                    AppConfig.getInstance().reload(null);
                    return;
                }
                return;
            case 26:
                j partnerConnectionResult = (j) this.target;
                boolean started;
                // Reading a() and setting j(true) under one lock lets only one caller start the
                // fetch.
                synchronized (partnerConnectionResult) {
                    started = partnerConnectionResult.a();
                    if (started) {
                        partnerConnectionResult.j(true);
                    }
                }
                if (started) {
                    y6.k_2 metadata = partnerConnectionResult.q.c();
                    // Before the time in metadata.b, i() is called and no fetch starts.
                    if (new Date(System.currentTimeMillis()).before(metadata.b)) {
                        partnerConnectionResult.i();
                        return;
                    }
                    q6.d_2 taskSource = (q6.d_2) partnerConnectionResult.k;
                    Task fetchTask = taskSource.f();
                    Task fetchTraditionalSessionTask = taskSource.d();
                    // whenAllComplete waits for both tasks even if one fails. The combined result
                    // and the final callback both run on executor h.
                    Task whenAllComplete = Tasks.whenAllComplete(fetchTask, fetchTraditionalSessionTask);
                    F5.a_2 combineContinuation = new F5.a_2(partnerConnectionResult, fetchTask, fetchTraditionalSessionTask, 13);
                    Task continueWithTask = whenAllComplete.continueWithTask(partnerConnectionResult.h, combineContinuation);
                    Tasks.whenAllComplete(continueWithTask).continueWith(partnerConnectionResult.h, new H6.a_2(24, partnerConnectionResult, continueWithTask));
                    return;
                }
                return;
            case 27:
                GoalInputFragment goalInputFragment = (GoalInputFragment) this.target;
                if (goalInputFragment.isAdded()) {
                    View goalInput = goalInputFragment.inputLayout;
                    // The keyboard is requested only after the input actually takes focus.
                    if (goalInput != null && goalInput.requestFocus()) {
                        ((InputMethodManager) goalInputFragment.requireContext().getSystemService("input_method")).showSoftInput(goalInputFragment.inputLayout.getEditText(), 1);
                        return;
                    }
                    return;
                }
                return;
            default:
                UserProfile userProfile = (UserProfile) this.target;
                if (userProfile.isAdded()) {
                    View profileInput = userProfile.inputLayout;
                    if (profileInput != null && profileInput.requestFocus()) {
                        ((InputMethodManager) userProfile.getContext().getSystemService("input_method")).showSoftInput(userProfile.inputLayout.getEditText(), 1);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Always kind 10. The flag is not read.
     */
    public TaskRunner(h0_2 eventDispatcher, boolean flag) {
        this.kind = 10;
        this.target = eventDispatcher;
    }

    public TaskRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Always kind 14. Options is not stored.
     */
    public TaskRunner(P1 uploadController, k_2 options) {
        this.kind = 14;
        this.target = uploadController;
    }
}
