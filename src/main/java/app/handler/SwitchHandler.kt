package app.handler

import app.runtime.AppConfig
import app.config.ConfigListener
import app.continuations.ResultContinuation
import app.database.DatabaseClient
import app.dates.DateParser
import app.diary.DiaryDayFragment2
import app.events.EventHelper
import app.friends.FriendsLoader
import app.merge.ProfileMerger
import app.reminder.RecaptchaTokenRequest
import app.periphery.UpdaterCallback
import app.runnables.SwitchRunnable
import app.sync.ChangeListener
import app.sync.SyncResultListener
import partner.connection.SyncSession
import app.intake.tasks.ValueCallbackHandler
import app.team.TeamFragment
import app.user.SyncRequestStore
import app.user.UserProfile
import app.util.CommonUtils
import com.zalrano.hydrocoach.R
import com.zalrano.hydrocoach.services.PartnerConnectionActualDataSyncJobService
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.TimeOfDayRange
import com.zalrano.hydrocoach.ui.MainActivity
import com.zalrano.hydrocoach.ui.uicomponents.ExtendedViewPager
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.JsonIOException
import org.joda.time.DateTime
import org.json.JSONException
import org.json.JSONObject
import android.app.job.JobParameters
import android.content.BroadcastReceiver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.profileinstaller.ProfileInstallReceiver
import java.io.Serializable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Collections
import java.util.EnumMap
import java.util.Objects
import java.util.concurrent.TimeUnit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * One type serves many listener roles. kind selects the behaviour in methods that switch on it,
 * and target holds the object each role casts to. A target of the wrong type throws
 * ClassCastException at the first cast.
 */
class SwitchHandler(
    var target: Any?,
    val kind: Int,
) :
    SyncResultListener,
    C5.a_2,
    ReadWriteProperty<Any?, Int>,
    V.v_2,
    P5.a_2,
    J0.d_2,
    E3.b_2<Any>,
    K6.p_2,
    Y0.g_2,
    UpdaterCallback,
    U5.z_2<Any?, Any?>,
    X5.d_2,
    W6.a_2<Any>,
    ConfigListener,
    Continuation<Any?, Any?>,
    ChangeListener {
    /**
     * Kind 15 gets a main-looper Handler; any other kind starts with an empty ArrayList.
     */
    constructor(kind: Int) : this(null, kind) {
        this.target = when (kind) {
            15 -> Handler(Looper.getMainLooper())
            else -> ArrayList<Any?>()
        }
    }

    /**
     * Leaves target null; the caller must assign it before use, as getInstance does.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(kind: Int, noTarget: Boolean) : this(null, kind)

    private fun onEventA(snapshot: P5.c_2, key: String?) {
    }

    private fun onEventB(snapshot: P5.c_2, key: String?) {
    }

    private fun onEventC(snapshot: P5.c_2, key: String?) {
    }

    private fun onEventD(snapshot: P5.c_2) {
    }

    private fun onEventE(snapshot: P5.c_2) {
    }

    private fun onEventF(snapshot: P5.c_2) {
    }

    private fun onEventY(snapshot: P5.c_2) {
    }

    private fun onEventZ(snapshot: P5.c_2) {
    }

    /**
     * Only items whose d is true are collected; the method always returns false.
     */
    override fun k(source: S6.a_2?, item: b7.c_2, position: Int): Boolean {
        if (item.d) {
            @Suppress("UNCHECKED_CAST")
            (target as w.f_2<Any?>).add(item)
        }
        return false
    }

    /**
     * Reading before any assignment throws IllegalStateException rather than returning a default.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): Int {
        return (target as Int?) ?: throw IllegalStateException(
            "Property ${property.name} should be initialized before get."
        )

    }

    override fun setValue(
        thisRef: Any?,
        property: KProperty<*>,
        value: Int
    ) {
        target = value
    }

    /**
     * Only attached views are hidden, but a(0) runs in every case.
     */
    fun hideView(view: View) {
        if (view.parent != null) {
            view.visibility = View.GONE
        }
        (target as Y4.j).a(0)
    }

    /**
     * Only settings version 3 uses X4.e_2(20); any other version logs and falls back to
     * o6.e_2(19). A missing "settings_version" key makes getInt throw JSONException.
     */
    @Throws(JSONException::class)
    fun parseSettings(json: JSONObject): M5.d_2 {
        val version = json.getInt("settings_version")
        val transform: M5.e_2
        if (version != 3) {
            Log.e(
                "FirebaseCrashlytics",
                "Could not determine SettingsJsonTransform for settings version " + version +
                    ". Using default settings values.",
                null
            )
            transform = o6.e_2(19)
        } else {
            transform = X4.e_2(20)
        }
        return transform.c(target as o6.e_2, json)
    }

    /**
     * A resolved resource id of 0 means no resource, and the theme is left unchanged.
     */
    fun applyThemeAttribute(theme: Resources.Theme, value: TypedValue) {
        if (theme.resolveAttribute(2130969635, value, true)) {
            val id = value.resourceId
            if (id != 0) {
                (target as MainActivity).setTheme(id)
            }
        }
    }

    override fun onReset() {
        onComplete()
    }

    /**
     * finish() throws IllegalStateException when the broadcast has already been finished;
     * exceptions here are swallowed so a second call is harmless.
     */
    override fun finishPendingResult() {
        try {
            (target as BroadcastReceiver.PendingResult).finish()
        } catch (_: Exception) {
        }
    }

    /**
     * Returns the first entry whose class is assignable from resourceClass, so list order decides
     * between overlapping entries. Returns null when none matches.
     */
    @Synchronized
    fun findFactory(resourceClass: Class<*>): q1.k_2? {
        for (i in 0 until (target as ArrayList<*>).size) {
            val entry = (target as ArrayList<*>)[i] as H1.d_2
            if (entry.a.isAssignableFrom(resourceClass)) {
                return entry.b
            }
        }
        return null
    }

    override fun s(bundle: Bundle) {
        ((target as s5.b_2) as s5.c_2).a("clx", "_ae", bundle)
    }

    override fun q() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Codes 6, 7 and 8 are logged as errors with serializable as the cause, so it must be a
     * Throwable or null. The result code is set on the receiver in every case.
     */
    override fun e(code: Int, serializable: Serializable?) {
        var resultCode = ""
        when (code) {
            1 -> {
                resultCode = "RESULT_INSTALL_SUCCESS"
            }

            2 -> {
                resultCode = "RESULT_ALREADY_INSTALLED"
            }

            3 -> {
                resultCode = "RESULT_UNSUPPORTED_ART_VERSION"
            }

            4 -> {
                resultCode = "RESULT_NOT_WRITABLE"
            }

            5 -> {
                resultCode = "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            }

            6 -> {
                resultCode = "RESULT_BASELINE_PROFILE_NOT_FOUND"
            }

            7 -> {
                resultCode = "RESULT_IO_EXCEPTION"
            }

            8 -> {
                resultCode = "RESULT_PARSE_EXCEPTION"
            }

            10 -> {
                resultCode = "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            }

            11 -> {
                resultCode = "RESULT_DELETE_SKIP_FILE_SUCCESS"
            }
        }
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", resultCode, serializable as Throwable?)
        } else {
            Log.d("ProfileInstaller", resultCode)
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    /**
     * target must be a ParameterizedType whose first type argument is a Class; anything else
     * throws JsonIOException.
     */
    override fun u(): Any {
        val type = target as Type
        if (type !is ParameterizedType) {
            throw JsonIOException("Invalid EnumMap type: $type")
        }
        val type2 = type.actualTypeArguments[0]
        if (type2 !is Class<*>) {
            throw JsonIOException("Invalid EnumMap type: $type")
        }
        // Type arguments are erased at runtime; the enum type here only satisfies the compiler.
        @Suppress("UNCHECKED_CAST")
        return EnumMap<TimeUnit, Any>(type2 as Class<TimeUnit>)
    }

    /**
     * false tells the job scheduler not to reschedule the job; both item lists are ignored.
     */
    override fun onSyncResult(
        params: Any?,
        items: ArrayList<*>,
        otherItems: ArrayList<*>
    ) {
        val parameters = params as JobParameters
        (target as PartnerConnectionActualDataSyncJobService)
            .jobFinished(parameters, false)
    }

    override fun g(snapshot: P5.c_2) {
    }

    fun applyThemeColors() {
        val value = TypedValue()
        val theme = (target as MainActivity).theme
        theme.resolveAttribute(2130970001, value, true)
        if (theme.resolveAttribute(2130969999, value, true)) {
            theme.getDrawable(value.resourceId)
        }
        theme.resolveAttribute(2130969757, value, true)
        applyThemeAttribute(theme, value)
    }

    /**
     * Proceeds only when every AppConfig check passes and the updater is enabled with a context,
     * device name and callback. It then starts a worker thread named after the device ("empty" for
     * a blank name) and posts SwitchRunnable kind 15 to that thread's looper. When the checks pass
     * but the updater lacks one of those fields, it returns without stopping anything or touching
     * the callback.
     */
    override fun onComplete() {
        val ready = AppConfig.isReady()
        val updater = target as RecaptchaTokenRequest
        if (ready && AppConfig.isSupported() && AppConfig.isPermitted() && AppConfig.isReady()) {
            updater.state = AppConfig.currentState()
            AppConfig.unregister(updater.deviceName)
            if (updater.enabled && updater.context as Context? != null && updater.deviceName != null &&
                updater.callback as UpdaterCallback? != null
            ) {
                try {
                    val thread: Thread = HandlerThread(
                        "PeripheryUpdater [${updater.deviceName.ifEmpty { "empty" }}]"
                    )
                    updater.thread = thread
                    // The thread must be started before reading its looper;
                    // HandlerThread.getLooper returns null for a thread that is not alive.
                    thread.start()
                    val looper = (updater.thread as HandlerThread).looper
                    Handler(looper).post(
                        SwitchRunnable(
                            updater,
                            15
                        )
                    )
                    return
                } catch (e: Exception) {
                    com.bumptech.glide.c_2.s(e)
                    updater.stop()
                    (updater.callback as UpdaterCallback?)?.finishPendingResult()
                    updater.callback = null
                    return
                }
            }
            return
        }
        // Any failed AppConfig check ends the same way as a startup failure: unregister, stop,
        // finish the pending result, drop the callback.
        AppConfig.unregister(updater.deviceName)
        updater.stop()
        (updater.callback as UpdaterCallback?)?.finishPendingResult()
        updater.callback = null
    }

    /**
     * Pages more than one width away are hidden. Pages within one width slide diagonally: at
     * position 0.5 the view shifts by -0.5 × width horizontally and 0.5 × height vertically.
     */
    override fun j(view: View, position: Float) {
        if (position < -1.0f) {
            view.alpha = 0f
        } else if (position <= 1.0f) {
            view.alpha = 1f
            view.translationX = view.width * -position
            view.translationY = view.height * position
        } else {
            view.alpha = 0f
        }
        (target as ExtendedViewPager).transformListener?.let {
            val fragment = it as DiaryDayFragment2
            if (view.id == R.id.layout_timeline_holder) {
                val abs = Math.abs(position)
                // Rises from 0 to 1 towards the middle between two pages and back to 0
                val fade = (if (abs > 0.5f) 1.0f - abs else abs) * 2.0f
                // Progress is 1 at or beyond ±1 and 0 at 0. Between 0 and 1 it equals position.
                val progress = when {
                    position <= -1.0f -> 1.0f
                    position == 0.0f -> 0.0f
                    position >= 1.0f -> 1.0f
                    position > -1.0f && position < 0.0f -> 1.0f - CommonUtils.normalize(
                        position,
                        -1.0f,
                        0.0f
                    )
                    else -> position
                }
                val wasTransitioning = fragment.isTransitioning
                val transitioning = progress > 0.0f && progress < 1.0f
                fragment.isTransitioning = transitioning
                // The toolbar background changes only at the edges of a transition: colour when
                // one starts, resource when it ends. Frames in between leave it alone.
                if (!transitioning || wasTransitioning) {
                    if (!transitioning && wasTransitioning) {
                        ((fragment.hostListener as MainActivity).binding.toolbar as Toolbar).setBackgroundResource(2131101314)
                    }
                } else {
                    ((fragment.hostListener as MainActivity).binding.toolbar as Toolbar).setBackgroundColor(
                        com.google.common.util.concurrent.w_2.x(
                            fragment.context,
                            2130969203,
                            2131100422
                        )
                    )
                }
                ((fragment.hostListener as MainActivity).binding.toolbar as Toolbar).elevation = fragment.elevationFactor * fade
                val sideMenu = (fragment.hostListener as MainActivity).sideMenu
                val progressListener = if (sideMenu == null) null else (sideMenu.b as Y6.h_2).r
                progressListener?.b(null, progress)
                // Moving forward, the header offset grows with progress. Moving backward, it
                // follows fade, so it is 0 again at -1 and at 0.
                if (position >= 0.0f) {
                    fragment.headerView.translationY = progress * (fragment.headerHeight + fragment.toolbarHeight) * 2.0f
                } else {
                    fragment.headerView.translationY = (fragment.headerHeight + fragment.toolbarHeight) * fade * 2.0f
                }
                fragment.shadowView.alpha = fragment.elevationFactor * fade
            }
        }
    }

    /**
     * Insets are kept only when the layout fits system windows; otherwise null is stored. Only a
     * change updates the drawing flag and requests layout. The original insets are always
     * returned.
     */
    override fun f(
        view: View,
        insets: V.q0_2
    ): V.q0_2 {
        val appBarLayout = target as AppBarLayout
        val newInsets = if (appBarLayout.fitsSystemWindows) {
            insets
        } else {
            null
        }
        if (!Objects.equals(appBarLayout.o, newInsets)) {
            appBarLayout.o = newInsets
            appBarLayout.setWillNotDraw(!(appBarLayout.w != null && appBarLayout.topInset > 0))
            appBarLayout.requestLayout()
        }
        return insets
    }

    /**
     * Kind 21: for a non-root path where f() is true, only the single query from d() is stopped.
     * Otherwise every query view of the sync point is stopped. The accumulator is ignored and null
     * is returned.
     */
    override fun h(
        path: U5.g_2,
        value: Any?,
        accumulator: Any?
    ): Any? {
        when (kind) {
            21 -> {
                val syncPoint = value as U5.o_2
                val empty = path.isEmpty()
                val syncTree = target as U5.x_2
                if (!empty && syncPoint.f()) {
                    val query = syncPoint.d().a
                    val listenProvider = syncTree.f
                    val tag = U5.x_2.i(query)
                    syncTree.k(query)
                    listenProvider.e(tag)
                } else {
                    @Suppress("UNCHECKED_CAST")
                    for (queryView in syncPoint.e() as ArrayList<Z5.h_2>) {
                        val query = queryView.a
                        val listenProvider = syncTree.f
                        val tag = U5.x_2.i(query)
                        syncTree.k(query)
                        listenProvider.e(tag)
                    }
                }
                return null
            }

            else -> {
                // Other kinds: each tracked query whose d is false is saved again as a copy with
                // the fourth field true and every other field kept.
                val map = value as Map<*, *>
                for (entry in map.entries) {
                    val trackedQuery = entry.value as W5.g_2
                    if (!trackedQuery.d) {
                        val querySpec = trackedQuery.b
                        val lastUse = trackedQuery.c
                        val id = trackedQuery.a
                        val active = trackedQuery.e
                        val completeQuery = W5.g_2(id, querySpec, lastUse, true, active)
                        (target as W5.h_2).f(completeQuery)
                    }
                }
                return null
            }
        }
    }

    override fun onChange(auth: w5.j?) {
    }

    override fun onDataUpdate(auth: w5.j?) {
    }

    /**
     * The token is stored on the connection even while disconnected. When connected, a non-null
     * token triggers i(false) and a null one sends "unappcheck". The two checks before that call
     * hold because a() was just tested and r was set to null.
     */
    override fun c(token: String?) {
        val repo = target as U5.k_2
        repo.i.q("App check token changed, triggering app check token refresh", null)
        val connection: S5.n_2 = repo.c
        connection.x.q("App check token refreshed.", null)
        connection.r = token
        if (connection.a()) {
            if (token != null) {
                connection.i(false)
                return
            }
            Z0.E_2.N(connection.a(), "Must be connected to send unauth.")
            Z0.E_2.N(connection.r == null, "App check token must not be set.")
            connection.m("unappcheck", false, Collections.EMPTY_MAP, null)
        }
    }

    /**
     * For kind 11, status stays 0 unless the snapshot sits two levels under "frnds" and its int
     * value equals d() of one of the candidates from z.e_2.e(4). In that case status becomes the
     * first matching candidate.
     */
    override fun i(snapshot: P5.c_2) {
        when (kind) {
            7 -> {}
            8 -> {}
            11 -> {
                val ref = snapshot.b
                // Friend status; only read for entries below "frnds"
                var status = 0
                if (ref.E() != null && ref.E().E() != null && TextUtils.equals(ref.E().E().D(), "frnds")) {
                    val value = snapshot.d(Int::class.javaObjectType) as Int?
                    if (value != null) {
                        for (candidate in z.e_2.e(4)) {
                            if (z.e_2.d(candidate) == value) {
                                status = candidate
                                break
                            }
                        }
                    }
                }
                val loader = target as FriendsLoader
                // Status 2 (re)attaches a listener on pub/users/<id>. The old listener is removed
                // first, so each user has at most one in userListeners.
                if (status == 2) {
                    val userId = ref.D()
                    loader.removeUserListener(userId)
                    val userRef = DatabaseClient.getRoot().C("pub").C("users").C(userId)
                    val listener = ValueCallbackHandler(loader, 5)
                    loader.userListeners.put(userId, Pair(userRef, listener))
                    userRef.k(listener)
                } else {
                    val userId = ref.D()
                    // Linear search for the friend with this user id; i ends as -1 when there is
                    // none, and then the list is not touched.
                    var i = 0
                    while (true) {
                        if (i < loader.friends.h) {
                            if (TextUtils.equals(
                                    (loader.friends.e(i) as PublicUser).getUserId(),
                                    userId
                                )
                            ) {
                                break
                            }
                            i++
                        } else {
                            i = -1
                            break
                        }
                    }
                    if (i != -1) {
                        loader.friends.h()
                        loader.friends.e(i)
                        loader.friends.g(i, true)
                    }
                    loader.removeUserListener(ref.D())
                }
            }
            else -> {
                // Every kind other than 7, 8 and 11 copies the value into the sync session as a
                // Long (null when absent) and notifies.
                val session = target as SyncSession
                session.state.remoteValue =
                    snapshot.d(Long::class.javaObjectType) as Long?
                SyncSession.notifyChanged(session)
            }
        }
    }

    override fun d(error: P5.d_2) {
        when (kind) {
            7 -> {
                UserProfile.onLoadCancelled(target as UserProfile)
            }
            8 -> {
                target as SyncRequestStore
            }
            11 -> {
                val listener = (target as FriendsLoader).listener
                if (listener != null) {
                    TeamFragment.onFriendsLoadCancelled(listener.fragment as TeamFragment)
                }
            }
            else -> {
                (target as SyncSession).onSyncCancelled()
            }
        }
    }

    override fun r(snapshot: P5.c_2, previousKey: String?) {
        when (kind) {
            7->{}
            8->{}
            11->{}
            else->{
                val session = target as SyncSession
                session.state.remoteValue =
                    snapshot.d(Long::class.javaObjectType) as Long?
                SyncSession.notifyChanged(session)
            }
        }
    }

    /**
     * On removal, kind 11 drops the matching friend and its user listener, whatever the stored
     * status was.
     */
    override fun o(snapshot: P5.c_2) {
        when (kind) {
            7 -> {}
            8 -> {}
            11 -> {
                val ref = snapshot.b
                val userId = ref.D()
                val loader = target as FriendsLoader
                var i = 0
                while (true) {
                    if (i < loader.friends.h) {
                        if (TextUtils.equals(
                                (loader.friends.e(i) as PublicUser).getUserId(),
                                userId
                            )
                        ) {
                            break
                        }
                        i++
                    } else {
                        i = -1
                        break
                    }
                }
                if (i != -1) {
                    loader.friends.h()
                    loader.friends.e(i)
                    loader.friends.g(i, true)
                }
                loader.removeUserListener(ref.D())
            }
        }
    }

    /**
     * Kind 7 parses the key as the start date and skips empty keys. Kind 8 keeps the previous
     * timestamp when the value is null. Kind 11 only attaches the listener for status 2 and
     * removes nothing, unlike the change handler.
     */
    override fun p(snapshot: P5.c_2) {
        when (kind) {
            7->{
                val ref = snapshot.b
                if (!TextUtils.isEmpty(ref.D())) {
                    val time = DateParser.parse(ref.D())
                    (target as UserProfile).startDate = time
                }
            }
            8->{
                val value = snapshot.d(Long::class.javaObjectType) as Long?
                if (value != null) {
                    (target as SyncRequestStore).timestamp = value
                }
            }
            11->{
                val ref = snapshot.b
                var status = 0
                if (ref.E() != null && ref.E().E() != null && TextUtils.equals(ref.E().E().D(), "frnds")) {
                    val value = snapshot.d(Int::class.javaObjectType) as Int?
                    if (value != null) {
                        for (candidate in z.e_2.e(4)) {
                            if (z.e_2.d(candidate) == value) {
                                status = candidate
                                break
                            }
                        }
                    }
                }
                if (status == 2) {
                    val userId = ref.D()
                    val loader = target as FriendsLoader
                    loader.removeUserListener(userId)
                    val userRef = DatabaseClient.getRoot().C("pub").C("users").C(userId)
                    val listener = ValueCallbackHandler(loader, 5)
                    loader.userListeners.put(userId, Pair(userRef, listener))
                    userRef.k(listener)
                }
            }
            else->{
                val session = target as SyncSession
                session.state.remoteValue =
                    snapshot.d(Long::class.javaObjectType) as Long?
                SyncSession.notifyChanged(session)
            }
        }
    }

    /**
     * Slots are keyed by time.Z().g(). A cached entry is reused only when its start and end both
     * match the times the schedule gives now; otherwise a new DayRange replaces it under the same
     * key.
     */
    fun getOrCreateSlot(schedule: ReminderSchedule, time: DateTime): DayRange {
        @Suppress("UNCHECKED_CAST")
        val slots = target as w.g_2<Any?>
        val slotMapDayEntry = slots.i(time.Z().g(), null) as DayRange?
        slotMapDayEntry?.let {
            val remindingTimeOfDay = ReminderSchedule.getRemindingTimeOfDaySafely(schedule, time)
            val startTimeOfDay = TimeOfDayRange.getStartTimeOfDaySafely(remindingTimeOfDay, time)
            if (CommonUtils.isSameTime(slotMapDayEntry.start, startTimeOfDay)
                && CommonUtils.isSameTime(
                    slotMapDayEntry.end,
                    TimeOfDayRange.getEndTimeOfDaySafely(remindingTimeOfDay, time)
                )
            ) {
                return it
            } else {
                // Outdated entry: mark its slot as deleted
                val index = slots.j(time.Z().g())
                if (index >= 0) {
                    val values = slots.c
                    val deleted = w.h_2.a
                    if (values[index] !== deleted) {
                        values[index] = deleted
                        slots.a = true
                    }
                }
            }
        }

        val newSlot = DayRange(schedule, time)
        slots.c(newSlot, time.Z().g())
        return newSlot
    }

    override fun get(): Any {
        val context = (target as E3.c_2).a as Context
        val schemaVersion: Int = J3.j.d
        return J3.j(schemaVersion, context, "com.google.android.datatransport.events")
    }

    /**
     * When the signed-in user lacks a display name or photo, the missing parts are taken from the
     * merger's profile. A value still null is marked for deletion. Update failures are only
     * logged, and the chain continues with ResultContinuation. A complete profile gives an already
     * finished task with the same result, without any update.
     */
    override fun then(task: Task<Any?>): Any? {
        val authResult = task.result as x5.G_2

        val user = authResult.a_3
        val userInfo = user.b
        val displayName = userInfo.c
        val photoUrlFromProfile = userInfo.c()
        val name: String? = null
        val incomplete = TextUtils.isEmpty(displayName) || photoUrlFromProfile == null
        return if (incomplete) {
            val fallback = (target as ProfileMerger).profile

            val newDisplayName = if (TextUtils.isEmpty(displayName)) fallback.displayName else displayName
            val newPhotoUri: Uri? = if (photoUrlFromProfile == null) fallback.photoUri else photoUrlFromProfile
            val deleteDisplay = newDisplayName == null
            val deletePhoto = newPhotoUri == null

            val request = w5.A_2(
                newDisplayName, /*newPhotoUrl=*/newPhotoUri?.toString()
                    ?: name, deleteDisplay, deletePhoto
            )


            user.q(request)
                .addOnFailureListener(
                    EventHelper(
                        14,
                        "ProfileMerger",
                        "Error updating profile"
                    )
                )
                .continueWithTask(ResultContinuation(authResult, 0))
        } else {
            Tasks.forResult(authResult)
        }
    }

    /**
     * Kind 3 reports the held Int, or that it is not yet set; other kinds use the default text.
     */
    override fun toString(): String {
        return when (kind) {
            3 -> "NotNullProperty(" +
                (if (target as Int? != null) "value=" + (target as Int?) else "value not initialized yet") +
                ")"
            else -> super.toString()
        }
    }

    companion object{
        @Volatile
        @JvmField
        var instance: SwitchHandler? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): SwitchHandler {
            if (Companion.instance == null) {
                synchronized(SwitchHandler::class.java) {
                    Companion.instance = SwitchHandler(0,false).apply{
                        target=w.g_2<Any?>()
                    }
                }
            }
            return Companion.instance!!
        }
    }


}
