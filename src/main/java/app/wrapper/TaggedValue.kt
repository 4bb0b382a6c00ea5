package app.wrapper

import C6.P
import U5.F_2
import U5.w_2
import U5.y_2
import V.q0_2
import V.v_2
import Z0.E_2
import a.a_2
import android.content.ClipData
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.ContentInfo
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModel
import androidx.work.impl.WorkDatabase_Impl
import app.achievements.AchievementChecker
import app.callback.ResultCallback
import app.drinklog.DrinkLogFetcher
import app.friends.ChildSnapshotCollector
import app.friends.ChildSnapshotList
import app.listeners.ActionStateListener
import app.team.TeamFragment
import app.units.UnitType
import app.weather.WeatherFetchCallback
import com.zalrano.hydrocoach.services.WeatherForecastOfTodayService
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity
import com.zalrano.hydrocoach.ui.pref.DeleteDataActivity
import com.zalrano.hydrocoach.ui.team.friend.FriendDetailActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseNetworkException
import app.wrapper.b_2
import app.wrapper.c_2
import app.wrapper.m_2
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.ArrayDeque
import java.util.HashMap
import java.util.Objects
import kotlin.jvm.internal.Reflection
import org.json.JSONObject

/**
 * One wrapper serves many roles: kind decides which methods apply, and each method casts value to
 * the type its kind expects, so calling a method meant for another kind throws ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
class TaggedValue(
    @JvmField val value: Any?,
    // Selects which of the behaviours below this instance provides
    @JvmField val kind: Int,
) : OnCompleteListener<Any?>, F6.b_2<Any?>, SuccessContinuation<Any?, Void>, v_2, P5.a_2, K6.p_2<Any?>, R.b_2,
        ResultCallback, S5.a_2, X5.d_2<Any?, Any?>, w_2, V.e_2, WeatherFetchCallback, ActionStateListener {

    /**
     * createValue gives kind 18 an empty Intent, kind 24 a SparseArray, and any other kind an
     * empty ArrayDeque.
     */
    constructor(kind: Int) : this(createValue(kind), kind)

    constructor(contentInfo: ContentInfo) : this(contentInfo, 21)

    /**
     * acquireUnstableContentProviderClient returns null when no provider matches the uri, so value
     * may be null for kind 14.
     */
    constructor(context: Context, uri: Uri) : this(context.contentResolver.acquireUnstableContentProviderClient(uri), 14)

    constructor(keyValuePair: Any?) : this(keyValuePair, 15)

    constructor(database: WorkDatabase_Impl) : this(database, 0) {
        b_2(database, 3)
    }

    constructor(settingsDataSource: E5.l_2, database: String) : this(settingsDataSource, 4)

    /**
     * The settings cache file lives in the directory held by callback.c.
     */
    constructor(callback: K5.c_2) : this(File(callback.c as File, "com.crashlytics.settings.json"), 13)

    constructor(conn: Z2.c_2) : this(createViewModelProvider(conn), 29)

    /**
     * Returns null when the file is missing, unreadable or not valid JSON. Exceptions are logged,
     * never thrown.
     */
    fun readCachedSettings(): JSONObject? {
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
        }
        var fis: FileInputStream? = null
        try {
            val dataSource = value as File

            if (dataSource.exists()) {
                fis = FileInputStream(dataSource)
                val settingsJson = E5.g_2.i(fis)
                return JSONObject(settingsJson)
            } else {
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
                }
            }
        } catch (ex: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", ex)
        } finally {
            // This runs even when the file was missing and fis is still null.
            E5.g_2.b(fis, "Error while closing settings cache file.")
        }
        return null
    }

    override fun f(
        view: View,
        windowInsets: q0_2,
    ): q0_2 {
        val layout = value as CoordinatorLayout
        // Equal insets return early, avoiding a redundant requestLayout.
        if (!Objects.equals(layout.v, windowInsets)) {
            layout.v = windowInsets
            val z = windowInsets.d() > 0
            layout.w = z
            // The layout skips drawing only when there is no background and w is false.
            layout.setWillNotDraw(!z && layout.background == null)

            if (!windowInsets.a.m()) {
                val childCount = layout.childCount
                for (i in 0 until childCount) {
                    val child = layout.getChildAt(i)
                    if (child.fitsSystemWindows && (child.layoutParams as G.f_2).a != null && windowInsets.a.m()) {
                        break
                    }
                }
            }

            layout.requestLayout()
        }
        return windowInsets
    }

    override fun onComplete(task: Task<Any?>) {
        val successful = task.isSuccessful
        val callback = value as DeleteDataActivity
        if (!successful) {
            val dataException = task.exception

            // A network failure gets its own message and is neither reported nor logged. Any other
            // exception is reported and logged, then the generic failure path runs.
            if (dataException != null && dataException is FirebaseNetworkException) {
                val error = callback.getString(2131952320)
                callback.onDeleteFailed(error)
                return
            }
            if (dataException != null) {
                com.bumptech.glide.c_2.s(dataException)
                Log.e(DeleteDataActivity.TAG, "error deleting account", dataException)
            }
            callback.onDeleteFailed(null)
            return
        }
        callback.onDeleteSucceeded()
        val intentDeleteDataActivity = IntroActivity.getStartIntent(callback.applicationContext)
        // CLEAR_TOP plus finish() keeps the user from navigating back into this screen after the
        // account is gone.
        intentDeleteDataActivity.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        callback.startActivity(intentDeleteDataActivity)
        callback.finish()
    }

    /**
     * Null settings resolve to an already completed task, so the chain continues instead of
     * failing. Otherwise the result waits for both tasks and fails if either fails.
     */
    override fun then(appSettingsData: Any?): Task<Void> {
        if (appSettingsData == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null)
            return Tasks.forResult(null)
        }
        val reportTasks = (value as E5.l_2).e
        val crashTask = E5.n_2.a(reportTasks)
        val reportTask = reportTasks.m.l(reportTasks.e.a, null)
        return Tasks.whenAll(crashTask, reportTask)
    }

    /**
     * Synchronized because callers on different threads share the pool, and ArrayDeque is not
     * thread-safe. Fields are cleared first so a pooled object keeps no references alive.
     */
    @Synchronized
    fun recycle(move: p1.c_2) {
        move.b = null
        move.c = null
        (value as ArrayDeque<p1.c_2>).offer(move)
    }

    /**
     * A null entry leaves the intent untouched. The getters with fallbacks supply defaults; amount
     * defaults to 0.
     */
    fun putDrinkLogExtras(drinkLog: DrinkEntry?, locale: UnitType?) {
        if (drinkLog == null) return
        val drinkLogId = drinkLog.id
        val intent = value as Intent
        intent.putExtra("tornezo.drinklog.id", drinkLogId)
        intent.putExtra("tornezo.drinklog.cuptypeid", DrinkEntry.getCupTypeIdSafely(drinkLog, locale))
        intent.putExtra("tornezo.drinklog.themeid", DrinkEntry.getCupThemeIdSafely(drinkLog))
        intent.putExtra("tornezo.drinklog.amount", DrinkEntry.getAmountOrFallback(drinkLog, locale, 0))
        intent.putExtra("tornezo.drinklog.maxamount", DrinkEntry.getMaxAmountSafely(drinkLog, locale))
        intent.putExtra("tornezo.drinklog.hydrationfactor", DrinkEntry.getHydrationFactorSafely(drinkLog))
        intent.putExtra("tornezo.drinklog.color", DrinkEntry.getColorSafely(drinkLog))
        intent.putExtra("tornezo.drinklog.title", drinkLog.title)
        intent.putExtra("tornezo.drinklog.intaketime", DrinkEntry.getIntakeTimeSafely(drinkLog, -5364666000000L))
        intent.putExtra("tornezo.drinklog.frompartnerconnection", drinkLog.fromPartnerConnection)
        android.support.v4.media.session.a_2.G(intent, drinkLog.partnerConnectionResult)
        android.support.v4.media.session.a_2.H(intent, drinkLog.partnerConnectionSendState)
    }

    /**
     * Only kind 21 uses the ContentInfoCompat format.
     */
    override fun toString(): String {
        return when (kind) {
            21 -> "ContentInfoCompat{${value as ContentInfo}}"
            else -> super.toString()
        }
    }

    override fun onWeatherFetched(success: Boolean, changed: Boolean, weather: WeatherRecord?, startId: Any?) {
        val context = value as WeatherForecastOfTodayService
        val connection = b2.b_2.q(context.applicationContext)
        if (success) {
            connection.x("weather_sync_background_success", null)
        } else {
            connection.x("weather_sync_background_fail", null)
        }
        if (changed) {
            a_2.r(context.applicationContext)
        }
        // stopSelf(startId) stops the service only if startId is its latest start, so a newer
        // start request keeps it running. startId must be an Int, or the cast throws.
        context.stopSelf((startId as Int).toInt())
    }

    companion object {
        private fun createValue(kind: Int): Any {
            return when (kind) {
                18 -> Intent()
                24 -> SparseArray<Any>()
                else -> ArrayDeque<Any>(0)
            }
        }

        private fun createViewModelProvider(conn: Z2.c_2): m_2 {
            val workerFactory = conn.getViewModelStore()
            val workerParams = conn.getDefaultViewModelProviderFactory()
            val clickAction = conn.getDefaultViewModelCreationExtras()
            return m_2(workerFactory, workerParams, clickAction)
        }

        @JvmStatic
        fun createCollectionItem(
            selected: Boolean,
            rowIndex: Int,
            rowSpan: Int,
            columnIndex: Int,
            columnSpan: Int,
        ): TaggedValue {
            // The heading argument is always false here.
            val info = AccessibilityNodeInfo.CollectionItemInfo.obtain(
                rowIndex, rowSpan, columnIndex, columnSpan, false, selected
            )
            return TaggedValue(info, 22)
        }
    }

    /**
     * a, j, l and k are valid only for kind 21.
     */
    override fun a(): ClipData {
        return (value as ContentInfo).clip
    }

    override fun j(): Int {
        return (value as ContentInfo).flags
    }

    override fun l(): Int {
        return (value as ContentInfo).source
    }

    override fun k(): ContentInfo {
        return (value as ContentInfo)
    }

    override fun setResult2(data: String?) {
        (value as TaskCompletionSource<String?>).setResult(data)
    }

    override fun g(spec: Z5.g_2, tag: y_2?, listener: F_2, errorListener: F_2) {
        val c = (value as U5.k_2).c
        val k = spec.a.a()
        val subPath = spec.b.b()
        val tags = tag?.a
        val listenCallback = c_2(this, errorListener, 8, false)
        val m = S5.m_2(k, subPath)
        val logger = c.x
        if (logger.B()) {
            logger.q("Listening on $m", null)
        }
        val listens = c.o
        // The query key must not already be listened on. A second listen on the same key fails
        // here, before any state changes.
        E_2.N(!listens.containsKey(m), "listen() called twice for same QuerySpec.")
        if (logger.B()) {
            logger.q("Adding listen query: $m", null)
        }
        val listen = S5.k_2(
            listenCallback, m, tags, listener
        )
        listens[m] = listen
        // When c.a() is false, the listen is only recorded in listens. c.b() runs either way.
        if (c.a())
            c.k(listen)
        c.b()
    }

    override fun e(spec: Z5.g_2) {
        val c = (value as U5.k_2).c

        val k = spec.a.a()
        val subPath = spec.b.b()
        val m = S5.m_2(k, subPath)

        val logger = c.x
        if (logger.B()) {
            logger.q("unlistening on $m", null)
        }
        val removed = c.f(m)
        // An unlisten request goes out only if a listen was actually removed and c.a() holds.
        // Query params and tag are sent only for tagged listens.
        if (removed != null && c.a()) {
            val request: MutableMap<String, Any?> = HashMap<String, Any?>()
            val query = removed.b
            request["p"] = E_2.Q(query.a)
            val tag = removed.d
            if (tag != null) {
                request["q"] = query.b
                request["t"] = tag
            }
            c.m("n", false, request, null)
        }
        c.b()
    }

    override fun close() {
        val contentProviderClient = (value as ContentProviderClient?)
        if (contentProviderClient != null) {
            contentProviderClient.release()
        }
    }

    override fun b(uri: Uri, projection: Array<String>?, queryName: Array<String>?): Cursor? {
        // Null is returned both when no provider was found and when the provider call fails
        // remotely.
        val contentProviderClient = (value as ContentProviderClient?) ?: return null
        try {
            return contentProviderClient.query(uri, projection, "query = ?", queryName, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            return null
        }
    }

    override fun setError(error: String?) {
        (value as TaskCompletionSource<*>).setException(Exception(error))
    }

    fun getViewModel(c1: Class<*>): ViewModel {
        val reference = Reflection.a(c1)
        val canonicalName = reference.c()
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        // The key depends only on the canonical class name. Local and anonymous classes have none
        // and are rejected above.
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:".plus(canonicalName)
        return (value as m_2).y(reference, key)
    }

    /**
     * Kinds 9 and 6 ignore cancellation. Kind 17 completes the fetcher with whatever it has
     * collected so far.
     */
    override fun d(error: P5.d_2) {
        when (kind) {
            9 -> {
            }
            6 -> {
            }
            17 -> {
                (value as DrinkLogFetcher).complete()
            }
            else -> {
                val checker = value as AchievementChecker
                checker.cancel()
                val activity = checker.activity
                if (activity != null) {
                    activity.onCheckFailed(error.b())
                    // Clearing activity makes a later failure skip the callback.
                    checker.activity = null
                }
            }
        }
    }

    override fun i(snapshot: P5.c_2) {
        when (kind) {
            6 -> {
                val realTime = value as ChildSnapshotList
                realTime.snapshots[snapshot.b.D()] = snapshot
                ChildSnapshotList.refresh(realTime)
            }
        }
    }

    override fun p(snapshot: P5.c_2) {
        when (kind) {
            6 -> {
                val realTime = value as ChildSnapshotList
                realTime.snapshots[snapshot.b.D()] = snapshot
                // Kind 6 refreshes on additions only after the initial load. Changes and removals
                // always refresh.
                if (realTime.loaded) {
                    ChildSnapshotList.refresh(realTime)
                }
            }
            9 -> {
                (value as ChildSnapshotCollector).snapshots[snapshot.b.D()] = snapshot
            }
            17 -> {
                val entry = snapshot.d(DrinkEntry::class.java)
                // Entries without an amount or with an empty key are skipped.
                if (entry != null && entry.amount != null) {
                    val migrateFrom1To2 = snapshot.b
                    if (!TextUtils.isEmpty(migrateFrom1To2.D())) {
                        (value as DrinkLogFetcher).result.drinkLogs.add(entry.withId(migrateFrom1To2.D()))
                    }
                }
            }
            else -> {
                val utcOffset = snapshot.d(Long::class.javaObjectType)
                // Null values are not stored, so a missing key means no value.
                if (utcOffset != null) {
                    (value as AchievementChecker).valuesByKey[snapshot.b.D()] = snapshot.d(Long::class.javaObjectType)
                }
            }
        }
    }

    override fun r(snapshot: P5.c_2, tag: String?) {
        when (kind) {
            6 -> {
                val realTime = value as ChildSnapshotList
                realTime.snapshots.remove(snapshot.b.D())
                ChildSnapshotList.refresh(realTime)
            }
        }
    }

    override fun o(snapshot: P5.c_2) {
        when (kind) {
            6 -> {
                val realTime = value as ChildSnapshotList
                realTime.snapshots.remove(snapshot.b.D())
                ChildSnapshotList.refresh(realTime)
            }
        }
    }

    fun showNetworkErrorToast() {
        // Kind 10 targets TeamFragment. Every other kind assumes FriendDetailActivity.
        when (kind) {
            10 -> {
                val teamFragment = value as TeamFragment
                TeamFragment.showFetchError(teamFragment)
            }
            else -> {
                com.google.common.util.concurrent.w_2.F(
                    (value as FriendDetailActivity).rootLayout,
                    2131952320, 0
                ).j()
            }
        }
    }

    fun showErrorToast() {
        when (kind) {
            10 -> {
                val teamFragment = value as TeamFragment
                teamFragment.showTeamContent()
                TeamFragment.showTeamError(teamFragment)
            }
            else -> {
                val toast = com.google.common.util.concurrent.w_2.F(
                    (value as FriendDetailActivity).rootLayout, 2131952321, 0
                )
                toast.j()
            }
        }
    }

    override fun h(
        path: U5.g_2,
        node: Any?,
        accumulator: Any?,
    ): Any? {
        // Each node's F(true) value is stored under its path string. The accumulator is not used.
        val data = (node as c6.s).F(true)
        (value as HashMap<String, Any?>)[path.q()] = data
        return null
    }

    fun finishActivity() {
        when (kind) {
            10 -> (value as TeamFragment).showEmptyState()
            else -> (value as FriendDetailActivity).finish()
        }
    }

    fun disableActions() {
        when (kind) {
            10 -> (value as TeamFragment).showLoading()
            else -> {
                val activity = value as FriendDetailActivity
                activity.progressView.b()
                activity.actionButton.setEnabled(false)
            }
        }
    }

    override fun get(): Any? {
        val firebaseApp = (value as F6.c_2).a as o5.h_2
        return P.a(firebaseApp)
    }

    override fun u(): Any? {
        val constructor = value as Constructor<*>
        try {
            return constructor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to invoke constructor '${N6.c_2.b(constructor)}' with no args", e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException(
                "Failed to invoke constructor '${N6.c_2.b(constructor)}' with no args", e.cause
            )
        } catch (e: IllegalAccessException) {
            throw RuntimeException(
                "Unexpected IllegalAccessException occurred (Gson 2.10.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                e
            )
        }
    }

}
