package app.handler

import app.runtime.AppConfig
import app.dates.DateKeys
import app.runtime.Listener
import app.runtime.TaskRunnable
import app.database.DatabaseClient
import app.intake.FriendListAdapter
import app.periphery.UpdaterCallback
import app.reminder.RecaptchaTokenRequest
import app.runnables.SwitchRunnable
import app.sync.SyncResultListener
import partner.connection.SyncSession
import app.intake.tasks.ValueCallbackHandler
import app.team.TeamFragment
import app.user.SyncRequestStore
import app.user.UserProfile
import app.diary.DiaryPagerFragment
import com.zalrano.hydrocoach.R
import com.zalrano.hydrocoach.services.PartnerConnectionActualDataSyncJobService
import com.zalrano.hydrocoach.ui.uicomponents.ExtendedViewPager
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.TimeOfDayRange
import com.zalrano.hydrocoach.ui.LicensedActivity
import com.zalrano.hydrocoach.ui.MainActivity
import com.google.android.vending.licensing.LicenseCheckerCallback
import com.google.firebase.database.DatabaseError
import org.joda.time.DateTime
import partner.connection.PermissionFlowListener
import U2.LicenseState
import android.app.job.JobParameters
import android.content.BroadcastReceiver
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Pair
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.collection.LongSparseArray
import androidx.viewpager.widget.ViewPager
import com.google.firebase.auth.FirebaseUser

/**
 * One type serves several listener roles. kind selects the behaviour in methods that switch on it,
 * and target holds the object each role casts to: 1 the permission flow listener a
 * PartnerConnectionPrefFragment hands to its PartnerConnection (which reads target), 2 the result
 * listener of the partner sync job (PartnerConnectionActualDataSyncJobService), 7 the child
 * listener that gives a UserProfile its start date, 8 the one that keeps a SyncRequestStore's
 * timestamp, 11 the child
 * listener on pub/frnds/<uid> of the team's FriendListAdapter, 19 the licence check callback of a
 * U2.LicenseState, 23 the AppConfig listener of the periphery updater (RecaptchaTokenRequest), 25
 * the page transformer of the diary's ExtendedViewPager (target); a
 * BroadcastReceiver.PendingResult target makes it the updater's UpdaterCallback. getInstance()
 * holds the cached day ranges of getOrCreateSlot. As a child listener any other kind follows a
 * Long for a SyncSession (state.remoteValue). A target of the wrong type throws
 * ClassCastException at the first cast.
 */
class SwitchHandler(
    @JvmField var target: Any?,
    @JvmField val kind: Int,
) :
    SyncResultListener,
    P5.a_2,
    Listener,
    UpdaterCallback,
    PermissionFlowListener,
    LicenseCheckerCallback,
    ViewPager.PageTransformer {

    /**
     * Leaves target null; the caller must assign it before use, as getInstance does.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(kind: Int, noTarget: Boolean) : this(null, kind)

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

    override fun onMessage(snapshot: P5.c_2?) {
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
     * token key and callback. It then starts a worker thread named after the key ("empty" for
     * a blank name) and posts SwitchRunnable kind 15 to that thread's looper. When the checks pass
     * but the updater lacks one of those fields, it returns without stopping anything or touching
     * the callback.
     */
    override fun onComplete() {
        val ready = AppConfig.isReady()
        val updater = target as RecaptchaTokenRequest
        if (ready && AppConfig.isIntroCompleted() && AppConfig.hasGoal() && AppConfig.isReady()) {
            updater.taskSource = AppConfig.getTracker()
            AppConfig.unregister(updater.tokenKey)
            val tokenKey = updater.tokenKey
            if (updater.requestPending && updater.appContext as Context? != null && tokenKey != null &&
                updater.callback as UpdaterCallback? != null
            ) {
                try {
                    val thread = HandlerThread(
                        "PeripheryUpdater [${tokenKey.ifEmpty { "empty" }}]"
                    )
                    updater.handlerThread = thread
                    // The thread must be started before reading its looper;
                    // HandlerThread.getLooper returns null for a thread that is not alive.
                    thread.start()
                    val looper = thread.looper
                    Handler(looper).post(
                        SwitchRunnable(
                            updater,
                            15
                        )
                    )
                    return
                } catch (e: Exception) {
                    com.bumptech.glide.c_2.s(e)
                    updater.release()
                    (updater.callback as UpdaterCallback?)?.finishPendingResult()
                    updater.callback = null
                    return
                }
            }
            return
        }
        // Any failed AppConfig check ends the same way as a startup failure: unregister, stop,
        // finish the pending result, drop the callback.
        AppConfig.unregister(updater.tokenKey)
        updater.release()
        (updater.callback as UpdaterCallback?)?.finishPendingResult()
        updater.callback = null
    }

    /**
     * The diary's vertical day pager (target ExtendedViewPager): pages more than one width away are
     * hidden. Pages within one width slide diagonally: at position 0.5 the view shifts by -0.5 ×
     * width horizontally and 0.5 × height vertically. The timeline page of the DiaryPagerFragment
     * also moves the MainActivity toolbar, the drawer arrow and the day header.
     */
    override fun transformPage(view: View, position: Float) {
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
            val fragment = it as DiaryPagerFragment
            if (view.id == R.id.layout_timeline_holder) {
                val abs = Math.abs(position)
                // Rises from 0 to 1 towards the middle between two pages and back to 0
                val fade = (if (abs > 0.5f) 1.0f - abs else abs) * 2.0f
                // Progress is 1 at or beyond ±1 and 0 at 0. Between -1 and 0 it is -position,
                // between 0 and 1 it equals position.
                val progress = when {
                    position <= -1.0f -> 1.0f
                    position == 0.0f -> 0.0f
                    position >= 1.0f -> 1.0f
                    position > -1.0f && position < 0.0f -> -position
                    else -> position
                }
                val wasTransitioning = fragment.isTransitioning
                val transitioning = progress > 0.0f && progress < 1.0f
                fragment.isTransitioning = transitioning
                val mainActivity = fragment.hostListener as MainActivity
                val toolbar = mainActivity.binding.toolbar as Toolbar
                // The toolbar background changes only at the edges of a transition: colour when
                // one starts, resource when it ends. Frames in between leave it alone.
                if (!transitioning || wasTransitioning) {
                    if (!transitioning && wasTransitioning) {
                        toolbar.setBackgroundResource(R.color.toolbar_background)
                    }
                } else {
                    toolbar.setBackgroundColor(
                        com.google.common.util.concurrent.w_2.x(
                            fragment.context,
                            2130969203,
                            R.color.toolbar_transition_background
                        )
                    )
                }
                toolbar.elevation = fragment.elevationFactor * fade
                mainActivity.drawer?.actionBarDrawerToggle?.drawerArrowDrawable?.progress = progress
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

    override fun onChange(auth: FirebaseUser?) {
    }

    override fun onDataUpdate(auth: FirebaseUser?) {
    }

    /**
     * Kind 19: the answer of the licence check goes into the LicenseState (state 2 allowed,
     * 3 refused, 4 error; reason the answer), and the gated activity is told on its UI thread.
     */
    override fun allow(reason: Int) {
        onLicenseResult(2, reason)
    }

    override fun dontAllow(reason: Int) {
        onLicenseResult(3, reason)
    }

    override fun applicationError(errorCode: Int) {
        onLicenseResult(4, errorCode)
    }

    private fun onLicenseResult(state: Int, reason: Int) {
        val licenseState = target as LicenseState
        licenseState.reason = reason
        licenseState.state = state
        val callback = licenseState.callback
        if (callback != null) {
            val activity = callback.target as LicensedActivity
            activity.runOnUiThread(TaskRunnable(activity, 5))
        }
    }

    /**
     * The friend status of a snapshot two levels under "frnds": the stored code mapped back to its
     * ordinal, 0 when it is unknown or the snapshot sits elsewhere.
     */
    private fun friendStatus(snapshot: P5.c_2): Int {
        val ref = snapshot.b
        if (ref.parent != null && ref.parent.parent != null && TextUtils.equals(ref.parent.parent.key, "frnds")) {
            val value = snapshot.d(Int::class.javaObjectType) as Int?
            if (value != null) {
                for (candidate in androidx.fragment.app.s.ordinals(4)) {
                    if (androidx.fragment.app.s.getCode(candidate) == value) {
                        return candidate
                    }
                }
            }
        }
        return 0
    }

    /**
     * Status 2 (re)attaches a listener on pub/users/<id>. The old listener is removed first, so
     * each user has at most one in userListeners.
     */
    private fun listenToFriend(loader: FriendListAdapter, userId: String) {
        loader.removeUserListener(userId)
        val userRef = DatabaseClient.getRoot().child("pub").child("users").child(userId)
        val listener = ValueCallbackHandler(loader, 5)
        loader.userListeners.put(userId, Pair(userRef, listener))
        userRef.k(listener)
    }

    /**
     * Linear search for the friend with this user id; nothing changes when there is none. Its
     * user listener is removed either way.
     */
    private fun removeFriend(loader: FriendListAdapter, userId: String) {
        for (i in 0 until loader.items.size()) {
            if (TextUtils.equals((loader.items.get(i) as PublicUser).getUserId(), userId)) {
                loader.items.removeItemAt(i)
                break
            }
        }
        loader.removeUserListener(userId)
    }

    /**
     * For kind 11, a change to status 2 attaches the friend's listener; any other status drops
     * the friend.
     */
    override fun i(snapshot: P5.c_2) {
        when (kind) {
            7 -> {}
            8 -> {}
            11 -> {
                val loader = target as FriendListAdapter
                if (friendStatus(snapshot) == 2) {
                    listenToFriend(loader, snapshot.b.key)
                } else {
                    removeFriend(loader, snapshot.b.key)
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

    override fun d(error: DatabaseError) {
        when (kind) {
            7 -> {
                UserProfile.onLoadCancelled(target as UserProfile)
            }
            8 -> {
                target as SyncRequestStore
            }
            11 -> {
                val listener = (target as FriendListAdapter).listener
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
            11 -> {
                removeFriend(target as FriendListAdapter, snapshot.b.key)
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
                if (!TextUtils.isEmpty(ref.key)) {
                    val time = DateKeys.fromKey(ref.key)
                    (target as UserProfile).startDate = time
                }
            }
            8->{
                val value = snapshot.d(Long::class.javaObjectType) as Long?
                if (value != null) {
                    (target as SyncRequestStore).timestamp = value
                }
            }
            11 -> {
                if (friendStatus(snapshot) == 2) {
                    listenToFriend(target as FriendListAdapter, snapshot.b.key)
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
     * Slots are keyed by the start of the day. A cached entry is reused only when its reminding
     * start and end both match the times the schedule gives now; otherwise a new DayRange replaces
     * it under the same key.
     */
    fun getOrCreateSlot(schedule: ReminderSchedule?, time: DateTime): DayRange {
        @Suppress("UNCHECKED_CAST")
        val slots = target as LongSparseArray<DayRange>
        val key = time.withTimeAtStartOfDay().millis
        val cached = slots.get(key)
        if (cached != null) {
            val remindingTimeOfDay = ReminderSchedule.getRemindingTimeOfDaySafely(schedule, time)
            val startTimeOfDay = TimeOfDayRange.getStartTimeOfDaySafely(remindingTimeOfDay, time)
            val endTimeOfDay = TimeOfDayRange.getEndTimeOfDaySafely(remindingTimeOfDay, time)
            if (cached.remindStart?.millis == startTimeOfDay?.millis && cached.remindEnd?.millis == endTimeOfDay?.millis) {
                return cached
            }
            // Outdated entry: drop its slot
            slots.remove(key)
        }
        val newSlot = DayRange(schedule, time)
        slots.put(key, newSlot)
        return newSlot
    }

    companion object {
        @Volatile
        @JvmField
        var instance: SwitchHandler? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): SwitchHandler {
            if (Companion.instance == null) {
                synchronized(SwitchHandler::class.java) {
                    Companion.instance = SwitchHandler(0, false).apply {
                        target = LongSparseArray<DayRange>()
                    }
                }
            }
            return Companion.instance!!
        }
    }
}
