/*
 * Routes the callbacks of P5.a_2 and WeatherSyncListener to whatever object is held in target,
 * with type choosing how they behave. For type 1 the target is an EventHelper: p stores values in
 * its counters map, and d detaches its listeners and cancels its pending achievement check. For
 * any other type the target is a DiaryPagerFragment, and i, r, p and o keep its drinkLogMap and
 * drinkLogsTotal in step before notifying the current page. onSyncFinished always treats target as
 * a DiaryFragment, and the two helpers treat it as a StringBuilder or a Bundle, so an instance
 * must be built with the target kind its callers' methods cast to.
 */
package app.sync.dispatch

import app.events.EventHelper
import app.runtime.AppConfig

import android.os.Bundle
import android.text.TextUtils

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity
import com.google.firebase.database.DatabaseError
import app.diary.DiaryPagerFragment
import app.diary.DiaryFragment

import keys.EntryKeys

import weather.WeatherSyncListener

/**
 * Implements several callback interfaces at once; [type] selects the behaviour
 * of the shared callbacks and [target] holds the object they work on.
 */
class MultiTypeDispatcher private constructor(
    @JvmField val type: Int,
    @JvmField var target: Any?
) : P5.a_2, WeatherSyncListener {

    /**
     * Public constructor taking target first, then type; it forwards to the private one, so a
     * target that does not fit the type only fails later, at the cast inside a callback.
     */
    constructor(target: Any?, type: Int) : this(type, target)

    override fun i(snapshot: P5.c_2) {
        when (type) {
            1 -> {}
            else -> {
                val fragment = target as DiaryPagerFragment
                // Map and total are updated whenever the fragment is active or has a pendingState,
                // but the page is told only when isActive, so changes arriving while inactive are
                // not lost from the total.
                if (fragment.isActive || fragment.pendingState != null) {
                    var drinkEntry: DrinkEntry? = null
                    val dataSnapshot2 = snapshot.b
                    // An entry is built only when snapshot.a() is true, the key converts through
                    // EntryKeys.toEntryId, and snapshot.d returns without throwing; any exception
                    // goes to com.bumptech.glide.c_2.r and leaves drinkEntry null, so that
                    // snapshot changes nothing.
                    if (snapshot.a()) {
                        val drinkEntryKey = EntryKeys.toEntryId(dataSnapshot2.key)
                        if (drinkEntryKey != null) {
                            val parsed: DrinkEntry? = try {
                                snapshot.d(DrinkEntry::class.java)
                            } catch (e: Exception) {
                                dataSnapshot2.toString()
                                com.bumptech.glide.c_2.r(e)
                                null
                            }
                            if (parsed != null) {
                                drinkEntry = parsed.withId(drinkEntryKey)
                            }
                        }
                    }
                    // An entry whose id is empty or whose amount is null is ignored, leaving
                    // drinkLogMap and drinkLogsTotal untouched.
                    if (drinkEntry != null && !TextUtils.isEmpty(drinkEntry.getId()) && drinkEntry.getAmount() != null) {
                        // The total swaps the stored entry's factored amount for the new one: with
                        // 250 stored, a total of 1000 and a new entry worth 300 the total becomes
                        // 1000 - 250 + 300 = 1050; with nothing stored under the key the fallback
                        // 0 makes it 1300.
                        val drinkEntryX = fragment.drinkLogMap[dataSnapshot2.key] as DrinkEntry?
                        fragment.drinkLogsTotal -= DrinkEntry.getAmountWithFactorOrFallback(drinkEntryX, AppConfig.getTracker().getUnitType(), 0)
                        DrinkEntry.getAmountOrFallback(
                            drinkEntryX,
                            AppConfig.getTracker().getUnitType(),
                            0
                        )
                        fragment.drinkLogsTotal += DrinkEntry.getAmountWithFactorOrFallback(drinkEntry, AppConfig.getTracker().getUnitType(), 0)
                        DrinkEntry.getAmountOrFallback(
                            drinkEntry,
                            AppConfig.getTracker().getUnitType(),
                            0
                        )
                        fragment.drinkLogMap[dataSnapshot2.key] = drinkEntry
                        if (fragment.isActive) {
                            // The previous entry, possibly null, is passed along with the new one
                            // so the page can tell an edit from a first sighting.
                            fragment.getCurrentPageFragment()?.onDrinkChanged(drinkEntry, drinkEntryX)
                        }
                    }
                }
            }
        }
    }

    override fun r(snapshot: P5.c_2, previousKey: String?) {
        when (type) {
            1 -> {}
            else -> {
                val fragment = target as DiaryPagerFragment
                if (fragment.isActive || fragment.pendingState != null) {
                    var drinkEntry: DrinkEntry? = null
                    val dataSnapshot2 = snapshot.b
                    // Parsing follows the same rules as in i: a failed conversion or a thrown
                    // exception leaves drinkEntry null and the callback does nothing.
                    if (snapshot.a()) {
                        val drinkEntryKey = EntryKeys.toEntryId(dataSnapshot2.key)
                        if (drinkEntryKey != null) {
                            val parsed: DrinkEntry? = try {
                                snapshot.d(DrinkEntry::class.java)
                            } catch (e: Exception) {
                                dataSnapshot2.toString()
                                com.bumptech.glide.c_2.r(e)
                                null
                            }
                            if (parsed != null) {
                                drinkEntry = parsed.withId(drinkEntryKey)
                            }
                        }
                    }
                    if (drinkEntry != null && !TextUtils.isEmpty(drinkEntry.getId()) && drinkEntry.getAmount() != null) {
                        // The amount taken out belongs to the entry stored under the snapshot's
                        // own key, or 0 when there is none. The new entry is stored under the same
                        // key. Unlike the change path, onDrinkMoved is called without checking
                        // isActive.
                        val drinkEntryX = fragment.drinkLogMap[dataSnapshot2.key] as DrinkEntry?
                        fragment.drinkLogsTotal -= DrinkEntry.getAmountWithFactorOrFallback(drinkEntryX, AppConfig.getTracker().getUnitType(), 0)
                        DrinkEntry.getAmountOrFallback(
                            drinkEntryX,
                            AppConfig.getTracker().getUnitType(),
                            0
                        )
                        fragment.drinkLogsTotal += DrinkEntry.getAmountWithFactorOrFallback(drinkEntry, AppConfig.getTracker().getUnitType(), 0)
                        DrinkEntry.getAmountOrFallback(
                            drinkEntry,
                            AppConfig.getTracker().getUnitType(),
                            0
                        )
                        fragment.drinkLogMap[dataSnapshot2.key] = drinkEntry
                        fragment.getCurrentPageFragment()?.onDrinkMoved(drinkEntry)
                    }
                }
            }
        }
    }

    override fun onSyncFinished(
        wasSuccess: Boolean,
        isNetworkException: Boolean,
        weatherRecord: WeatherRecord?,
        other: Any?
    ) {
        // The sync task reference is cleared and an event is logged on both outcomes. The current
        // day hears of it only while the fragment is added, has its pager and the data are ready.
        val fragment = target as DiaryFragment
        // weatherSync is cleared before any other check, so it is null after every result,
        // whatever the outcome or the fragment's state.
        fragment.weatherSync = null
        val tracker = EventHelper.getInstance()
        if (wasSuccess) {
            tracker.logEvent("weather_sync_foreground_success", null)
        } else {
            tracker.logEvent("weather_sync_foreground_fail", null)
        }
        // All three conditions are needed before touching the page: the fragment must be added,
        // its viewPager set and AppConfig ready; otherwise only the event is logged.
        if (fragment.isAdded() && fragment.viewPager != null && AppConfig.isReady()) {
            fragment.getCurrentPage()?.onWeatherSyncResult(wasSuccess, weatherRecord)
        }
    }

    override fun p(snapshot: P5.c_2) {
        when (type) {
            // Stores, under snapshot.b's key, what snapshot.d returns for the boxed Long class, so
            // a missing value can be kept as null; an existing key is overwritten.
            1 -> {
                (target as EventHelper)
                    .counters
                    .put(
                        snapshot.b.key,
                        snapshot.d(Long::class.javaObjectType)
                    )
            }
            else -> {
                val fragment = target as DiaryPagerFragment

                // Same gate as in i: bookkeeping runs while active or pending, the page hears of
                // it only while active.
                if (fragment.isActive || fragment.pendingState != null) {
                    var drinkEntry: DrinkEntry? = null
                    val dataSnapshot2 = snapshot.b
                    if (snapshot.a()) {
                        val drinkEntryKey = EntryKeys.toEntryId(dataSnapshot2.key)
                        if (drinkEntryKey != null) {
                            val parsed: DrinkEntry? = try {
                                snapshot.d(DrinkEntry::class.java)
                            } catch (e: Exception) {
                                dataSnapshot2.toString()
                                com.bumptech.glide.c_2.r(e)
                                null
                            }
                            if (parsed != null) {
                                drinkEntry = parsed.withId(drinkEntryKey)
                            }
                        }
                    }
                    // The containsKey check keeps additions from counting twice: a second add for
                    // a key already in drinkLogMap changes neither map nor total, so a
                    // re-delivered entry is counted once.
                    if (drinkEntry != null && !TextUtils.isEmpty(drinkEntry.getId()) && drinkEntry.getAmount() != null
                        && !fragment.drinkLogMap.containsKey(dataSnapshot2.key)
                    ) {
                        fragment.drinkLogMap[dataSnapshot2.key] = drinkEntry
                        // With a total of 500 and a new entry worth 200 after the unit factor, the
                        // total becomes 700.
                        fragment.drinkLogsTotal += DrinkEntry.getAmountWithFactorOrFallback(drinkEntry, AppConfig.getTracker().getUnitType(), 0)
                        DrinkEntry.getAmountOrFallback(
                            drinkEntry,
                            AppConfig.getTracker().getUnitType(),
                            0
                        )
                        // The map and total are changed even when this branch is skipped, so a
                        // later page sees the entry through them.
                        if (fragment.isActive) {
                            fragment.getCurrentPageFragment()?.onDrinkAdded(drinkEntry)
                        }
                    }
                }
            }
        }
    }

    override fun o(snapshot: P5.c_2) {
        when (type) {
            1 -> {}
            else -> {
                val fragment = target as DiaryPagerFragment
                if (fragment.isActive || fragment.pendingState != null) {
                    var drinkEntry: DrinkEntry? = null
                    if (snapshot.a()) {
                        val dataSnapshot2 = snapshot.b
                        val drinkEntryKey = EntryKeys.toEntryId(dataSnapshot2.key)
                        if (drinkEntryKey != null) {
                            val parsed: DrinkEntry? = try {
                                snapshot.d(DrinkEntry::class.java)
                            } catch (e: Exception) {
                                dataSnapshot2.toString()
                                com.bumptech.glide.c_2.r(e)
                                null
                            }
                            if (parsed != null) {
                                drinkEntry = parsed.withId(drinkEntryKey)
                            }
                        }
                    }
                    // Presence is tested and removal made under drinkEntry.getId(), and the amount
                    // subtracted is that of the incoming entry, not of the stored one: a total of
                    // 1000 minus an incoming entry worth 250 leaves 750, whatever was stored.
                    if (drinkEntry != null && !TextUtils.isEmpty(drinkEntry.getId()) && fragment.drinkLogMap.containsKey(drinkEntry.getId())) {
                        fragment.drinkLogMap.remove(drinkEntry.getId())
                        fragment.drinkLogsTotal -= DrinkEntry.getAmountWithFactorOrFallback(drinkEntry, AppConfig.getTracker().getUnitType(), 0)
                        DrinkEntry.getAmountOrFallback(
                            drinkEntry,
                            AppConfig.getTracker().getUnitType(),
                            0
                        )
                        // The page is told without checking isActive, as with onDrinkMoved.
                        fragment.getCurrentPageFragment()?.onDrinkRemoved(drinkEntry)
                    }
                }
            }
        }
    }

    override fun d(error: DatabaseError) {
        when (type) {
            // Only type 1 reacts to an error; for every other type the error is dropped.
            1 -> {
                val helper = target as EventHelper
                // Listeners are detached before the activity is told, so no further callbacks
                // reach the helper after the cancel.
                helper.detachListeners()
                val activity: AchievementCheckerActivity? = helper.activity
                if (activity != null) {
                    activity.onCheckCancelled(error.toException())
                    // Clearing activity after the call means onCheckCancelled reaches it once; a
                    // later error finds it null and only detaches listeners again.
                    helper.activity = null
                }
            }
        }
    }

    /**
     * Appends key=value to the StringBuilder in target, skipping null or empty values. The builder
     * must not be empty, since its last character is read: starting from "x?", adding ("a","1")
     * gives "x?a=1", then ("b","2") gives "x?a=1&b=2".
     */
    fun appendQueryParam(key: String?, value: String?) {
        if (!TextUtils.isEmpty(value)) {
            val query = target as StringBuilder
            query.append(
                (if (query[query.length - 1] == '?') "" else "&") + key + "=" + value
            )
        }
    }

    fun getProviderId() : String? {
        // A null target yields null; a target that is not a Bundle fails the cast.
        val bundle = target as Bundle? ?: return null
        return bundle.getString("com.google.firebase.auth.KEY_PROVIDER_ID")
    }
}
