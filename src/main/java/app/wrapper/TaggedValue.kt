/*
 * Adapts one object to several unrelated callback interfaces, with kind choosing which behaviour
 * applies and value holding the object the results are delivered to. Database child events arrive
 * through the d, i, p, r and o overrides, and each event is forwarded to the list, collector,
 * fetcher or checker held in value. A completed task closes out account deletion, and a weather
 * result ends a background service start. The chain hooks onStarted, onSkipped, onFailed and
 * onFinished update either a team screen or a friend screen. Nothing is shared between instances,
 * so each wrapper serves exactly one owner and one kind.
 */
package app.wrapper

import com.zalrano.hydrocoach.R

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import app.achievements.AchievementChecker
import app.drinklog.DrinkLogFetcher
import app.friends.ChildSnapshotCollector
import app.friends.ChildSnapshotList
import app.team.TeamFragment
import app.units.UnitType
import app.events.EventHelper
import app.weather.WeatherFetchCallback
import com.zalrano.hydrocoach.services.PeripheryUpdate
import com.zalrano.hydrocoach.services.WeatherForecastOfTodayService
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity
import com.zalrano.hydrocoach.ui.pref.DeleteDataActivity
import com.zalrano.hydrocoach.ui.team.friend.FriendDetailActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.database.DatabaseError
import java.util.ArrayDeque

/**
 * One wrapper serves several roles: kind decides which methods apply, and each method casts value
 * to the type its kind expects, so calling a method meant for another kind throws
 * ClassCastException. Kind 18 holds an Intent that TorneZo fills (putDrinkLogExtras); kind 10
 * (value TeamFragment) and any other kind with a FriendDetailActivity value are the owners of the
 * team-quit / friend-removal chains (ValueCallbackHandler 6-8, DataListener 6, ListenerAdapter 15
 * and 16: onStarted, onSkipped, onFailed, onFinished); a DeleteDataActivity value makes it the
 * listener of the account deletion task. Kind 5 (value WeatherForecastOfTodayService) ends the
 * service's weather fetch. As a child listener kind 6 keeps a ChildSnapshotList, kind 9 fills a
 * ChildSnapshotCollector, kind 17 collects a DrinkLogFetcher's drinks and any other kind (7) the
 * Long values of an AchievementChecker.
 */
@Suppress("UNCHECKED_CAST")
class TaggedValue(
    @JvmField val value: Any?,
    // Selects which of the behaviours below this instance provides
    @JvmField val kind: Int,
) : OnCompleteListener<Any?>, P5.a_2, WeatherFetchCallback {

    /**
     * createValue gives kind 18 an empty Intent and any other kind an empty ArrayDeque.
     */
    constructor(kind: Int) : this(createValue(kind), kind)

    /**
     * A failed task reports through onDeleteFailed and returns early, so the navigation below only
     * runs after a successful deletion.
     */
    override fun onComplete(task: Task<Any?>) {
        val successful = task.isSuccessful
        val callback = value as DeleteDataActivity
        if (!successful) {
            val dataException = task.exception

            // A network failure passes the localized connection message to the activity and is not
            // logged.
            if (dataException != null && dataException is FirebaseNetworkException) {
                val error = callback.getString(R.string.connection_error)
                callback.onDeleteFailed(error)
                return
            }
            // Other exceptions are reported and logged; a failed task with no exception still ends
            // with onDeleteFailed(null), which means no specific message.
            if (dataException != null) {
                com.bumptech.glide.c_2.s(dataException)
                Log.e(DeleteDataActivity.TAG, "error deleting account", dataException)
            }
            callback.onDeleteFailed(null)
            return
        }
        // After the data is gone, IntroActivity is started with CLEAR_TOP and this activity
        // finishes, so the deletion screen does not stay in the back stack.
        callback.onDataDeleted()
        val intentDeleteDataActivity = IntroActivity.createIntent(callback.applicationContext)
        intentDeleteDataActivity.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        callback.startActivity(intentDeleteDataActivity)
        callback.finish()
    }

    fun putDrinkLogExtras(drinkLog: DrinkEntry?, locale: UnitType?) {
        // A null entry leaves the Intent untouched, so none of the tornezo.drinklog extras are
        // set.
        if (drinkLog == null) return
        val drinkLogId = drinkLog.id
        val intent = value as Intent
        intent.putExtra("tornezo.drinklog.id", drinkLogId)
        // The cup type, amount and max amount depend on the unit type passed in, while the theme,
        // hydration factor and colour are read from the entry alone.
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
     * Both outcomes record an analytics event whose name depends on success, and peripheral views
     * are refreshed only when the weather changed.
     */
    override fun onWeatherFetched(success: Boolean, changed: Boolean, weather: WeatherRecord?, startId: Any?) {
        val context = value as WeatherForecastOfTodayService
        val connection = EventHelper.getInstance(context.applicationContext)
        if (success) {
            connection.logEvent("weather_sync_background_success", null)
        } else {
            connection.logEvent("weather_sync_background_fail", null)
        }
        if (changed) {
            PeripheryUpdate.updateAll(context.applicationContext)
        }
        // startId must be an Int, or this cast fails. stopSelf(int) stops the service only if
        // startId is its most recent start, so a newer pending start keeps it running.
        context.stopSelf((startId as Int).toInt())
    }

    companion object {
        /**
         * Kind 18 needs an Intent because putDrinkLogExtras writes into value; every other kind
         * starts with an empty queue.
         */
        private fun createValue(kind: Int): Any {
            return when (kind) {
                18 -> Intent()
                else -> ArrayDeque<Any>(0)
            }
        }
    }

    /**
     * Errors are ignored for kinds 6 and 9. Kind 17 still completes its fetcher, so waiting code
     * finishes with whatever drinks were collected.
     */
    override fun d(error: DatabaseError) {
        when (kind) {
            9 -> {
            }
            6 -> {
            }
            17 -> {
                (value as DrinkLogFetcher).complete()
            }
            else -> {
                // The checker is cancelled first, then the failure goes to its activity once;
                // clearing activity means a second error finds null and reports nothing.
                val checker = value as AchievementChecker
                checker.cancel()
                val activity = checker.activity
                if (activity != null) {
                    activity.onCheckFailed(error.toException())
                    checker.activity = null
                }
            }
        }
    }

    /**
     * The snapshot replaces any earlier one with the same key, and the list is refreshed at once.
     */
    override fun i(snapshot: P5.c_2) {
        when (kind) {
            6 -> {
                val realTime = value as ChildSnapshotList
                realTime.snapshots[snapshot.b.key] = snapshot
                ChildSnapshotList.refresh(realTime)
            }
        }
    }

    /**
     * Kind 6 refreshes only after the list is loaded, so snapshots arriving during the initial
     * load are collected without a refresh for each one.
     */
    override fun p(snapshot: P5.c_2) {
        when (kind) {
            6 -> {
                val realTime = value as ChildSnapshotList
                realTime.snapshots[snapshot.b.key] = snapshot
                if (realTime.loaded) {
                    ChildSnapshotList.refresh(realTime)
                }
            }
            // A repeated key overwrites the earlier snapshot, and no refresh follows.
            9 -> {
                (value as ChildSnapshotCollector).snapshots[snapshot.b.key] = snapshot
            }
            // Entries without an amount, and snapshots with an empty key, are dropped; kept
            // entries take the snapshot key as their id.
            17 -> {
                val entry = snapshot.d(DrinkEntry::class.java)
                if (entry != null && entry.amount != null) {
                    val migrateFrom1To2 = snapshot.b
                    if (!TextUtils.isEmpty(migrateFrom1To2.key)) {
                        (value as DrinkLogFetcher).result.drinkLogs.add(entry.withId(migrateFrom1To2.key))
                    }
                }
            }
            else -> {
                // Only non-null Long values are stored, keyed by the snapshot key, so a key with
                // no Long value leaves its earlier value in place.
                val utcOffset = snapshot.d(Long::class.javaObjectType)
                if (utcOffset != null) {
                    (value as AchievementChecker).valuesByKey[snapshot.b.key] = snapshot.d(Long::class.javaObjectType)
                }
            }
        }
    }

    /**
     * Removing a key that was never stored still triggers a refresh.
     */
    override fun r(snapshot: P5.c_2, tag: String?) {
        when (kind) {
            6 -> {
                val realTime = value as ChildSnapshotList
                realTime.snapshots.remove(snapshot.b.key)
                ChildSnapshotList.refresh(realTime)
            }
        }
    }

    /**
     * Handled the same way as r: the key is removed and the list refreshed, whether or not the key
     * was present.
     */
    override fun o(snapshot: P5.c_2) {
        when (kind) {
            6 -> {
                val realTime = value as ChildSnapshotList
                realTime.snapshots.remove(snapshot.b.key)
                ChildSnapshotList.refresh(realTime)
            }
        }
    }

    /**
     * The chain was skipped because the database is not connected.
     */
    fun onSkipped() {
        // Kind 10 shows a fetch error on the team screen; any other kind builds the
        // connection_error message against the friend activity's root view.
        when (kind) {
            10 -> {
                val teamFragment = value as TeamFragment
                TeamFragment.showFetchError(teamFragment)
            }
            else -> {
                com.google.common.util.concurrent.w_2.F(
                    (value as FriendDetailActivity).rootView,
                    R.string.connection_error, 0
                ).show()
            }
        }
    }

    /**
     * Kind 10 first restores the team content and then shows the team error; other kinds show the
     * generic error message on the friend screen.
     */
    fun onFailed() {
        when (kind) {
            10 -> {
                val teamFragment = value as TeamFragment
                teamFragment.showTeamContent()
                TeamFragment.showTeamError(teamFragment)
            }
            else -> {
                val toast = com.google.common.util.concurrent.w_2.F(
                    (value as FriendDetailActivity).rootView, R.string.error, 0
                )
                toast.show()
            }
        }
    }

    /**
     * On completion, the team fragment switches to its empty state, and the friend detail activity
     * closes.
     */
    fun onFinished() {
        when (kind) {
            10 -> (value as TeamFragment).showEmptyState()
            else -> (value as FriendDetailActivity).finish()
        }
    }

    /**
     * For the friend screen, the progress view appears and the action button is disabled, so the
     * action cannot be started again while the chain runs.
     */
    fun onStarted() {
        when (kind) {
            10 -> (value as TeamFragment).showLoading()
            else -> {
                val activity = value as FriendDetailActivity
                activity.progressView.setVisibility(View.VISIBLE)
                activity.actionButton.setEnabled(false)
            }
        }
    }

}
