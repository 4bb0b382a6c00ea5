package app.sync.dispatch

import Q.e_2

import V.q0_2

import app.events.EventHelper

import android.content.ContentResolver
import android.content.res.AssetManager
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import c6.l_2

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity
import com.google.android.gms.common.api.internal.v_2
import com.google.android.gms.common.internal.w_2
import com.google.android.gms.internal.base.zac
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.datepicker.u_2
import com.mikepenz.materialize.view.ScrimInsetsFrameLayout

import app.diary.DiaryDayFragment2
import app.diary.DiaryFragment

import events.EventTracker

import h8.O_2
import h8.g_2
import h8.h_2

import java.io.IOException
import java.util.ArrayDeque
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

import keys.EntryKeys

import n1.j
import n1.n_2

import p.V_2
import p.W0_2
import p.e0_2

import runtime.AppState

import w1.B_2
import w1.C_2
import w1.r_2
import w1.x_2

import w4.P1

import weather.WeatherSyncListener

/**
 * Implements several callback interfaces at once; [type] selects the behaviour
 * of the shared callbacks and [target] holds the object they work on.
 */
class MultiTypeDispatcher private constructor(
    @JvmField val type: Int,
    @JvmField var target: Any?
) : v_2, P5.a_2, a6.d_2, g_2, e0_2, W0_2, V.v_2, V_2, w1.s, w1.a_2, B_2, w4.e0_2, WeatherSyncListener {

    /**
     * Only type 16 starts with an ArrayDeque as target. acquireBuffer and releaseBuffer rely on
     * it, so other integer types start with a null target.
     */
    constructor(type: Int) : this(type, if (type == 16) ArrayDeque<Any?>() else null)

    /**
     * Type 3 keeps an unmodifiable copy of the accumulator's map, so later changes to the
     * accumulator are not seen here.
     */
    constructor(accumulator: a6.a_2) : this(3, Collections.unmodifiableMap(HashMap(accumulator.a)))

    constructor(handler: Handler) : this(12, e_2(handler, 3))

    constructor(text: EditText) : this(15, i1.c_2(text))

    constructor(target: Any?, type: Int) : this(type, target)

    constructor(function: Function1<*, *>) : this(11, function)

    constructor(value: Boolean) : this(13, AtomicBoolean(value))

    /**
     * The parcel carries the target and is sent with code 1. The task is completed with null
     * straight after the send, without waiting for any reply.
     */
    override fun accept(client: Any?, source: Any?) {
        val gmsClient = client as Z3.d_2
        @Suppress("UNCHECKED_CAST")
        val completionSource = source as TaskCompletionSource<Void>
        val service = gmsClient.getService() as Z3.a_2
        val parcel = service.zaa()
        zac.zac(parcel, target as w_2)
        service.zad(1, parcel)
        completionSource.setResult(null)
    }

    override fun i(snapshot: P5.c_2) {
        when (type) {
            1 -> {}
            else -> {
                val fragment = target as DiaryDayFragment2
                // Entries are tracked while the fragment is active or has a pending state, but the
                // listener hears of the change only when the fragment is active.
                if (fragment.isActive || fragment.pendingState != null) {
                    var drinkEntry: DrinkEntry? = null
                    val dataSnapshot2 = snapshot.b
                    if (snapshot.a()) {
                        val drinkEntryKey = EntryKeys.toEntryId(dataSnapshot2.D())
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
                    // Snapshots with no key id, a failed parse, no id or a null amount are skipped
                    // silently. Parse exceptions go to com.bumptech.glide.c_2.r and count as no
                    // entry.
                    if (drinkEntry != null && !TextUtils.isEmpty(drinkEntry.getId()) && drinkEntry.getAmount() != null) {
                        val drinkEntryX = fragment.drinkEntries[dataSnapshot2.D()]
                        // The old entry's amount is taken out before the new one is added.
                        // Replacing 250 with 300 moves the total by +50. With no stored entry the
                        // fallback is 0, so the full new amount is added. The getAmountOrFallback
                        // results are not used.
                        fragment.totalAmount -= DrinkEntry.getAmountWithFactorOrFallback(drinkEntryX, AppState.getInstance().getUnitType(), 0)
                        DrinkEntry.getAmountOrFallback(
                            drinkEntryX,
                            AppState.getInstance().getUnitType(),
                            0
                        )
                        fragment.totalAmount += DrinkEntry.getAmountWithFactorOrFallback(drinkEntry, AppState.getInstance().getUnitType(), 0)
                        DrinkEntry.getAmountOrFallback(
                            drinkEntry,
                            AppState.getInstance().getUnitType(),
                            0
                        )
                        fragment.drinkEntries[dataSnapshot2.D()] = drinkEntry
                        if (fragment.isActive) {
                            fragment.getDrinkListener().onDrinkChanged(drinkEntry, drinkEntryX)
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
                val fragment = target as DiaryDayFragment2
                if (fragment.isActive || fragment.pendingState != null) {
                    var drinkEntry: DrinkEntry? = null
                    val dataSnapshot2 = snapshot.b
                    if (snapshot.a()) {
                        val drinkEntryKey = EntryKeys.toEntryId(dataSnapshot2.D())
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
                        // The amount taken out belongs to the entry stored under previousKey, or 0
                        // when there is none. The new entry is stored under the snapshot's own
                        // key. Unlike the change path, onDrinkMoved is called without checking
                        // isActive.
                        val drinkEntryX = fragment.drinkEntries[previousKey]
                        fragment.totalAmount -= DrinkEntry.getAmountWithFactorOrFallback(drinkEntryX, AppState.getInstance().getUnitType(), 0)
                        DrinkEntry.getAmountOrFallback(
                            drinkEntryX,
                            AppState.getInstance().getUnitType(),
                            0
                        )
                        fragment.totalAmount += DrinkEntry.getAmountWithFactorOrFallback(drinkEntry, AppState.getInstance().getUnitType(), 0)
                        DrinkEntry.getAmountOrFallback(
                            drinkEntry,
                            AppState.getInstance().getUnitType(),
                            0
                        )
                        fragment.drinkEntries[dataSnapshot2.D()] = drinkEntry
                        fragment.getDrinkListener().onDrinkMoved(drinkEntry)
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
        // The sync task reference is cleared and an event is logged on both outcomes. The listener
        // is called only while the fragment is added, has a binding and AppState is ready.
        val fragment = target as DiaryFragment
        fragment.weatherSyncTask = null
        val tracker = EventTracker.getInstance()
        if (wasSuccess) {
            tracker.logEvent("weather_sync_foreground_success", null)
        } else {
            tracker.logEvent("weather_sync_foreground_fail", null)
        }
        if (fragment.isAdded() && fragment.binding != null && AppState.isReady()) {
            fragment.getWeatherListener().onWeatherSynced(wasSuccess, weatherRecord)
        }
    }

    override fun p(snapshot: P5.c_2) {
        when (type) {
            // Type 1 stores the snapshot value as a boxed Long counter under the snapshot key.
            1 -> {
                (target as EventHelper)
                    .counters
                    .put(
                        snapshot.b.D(),
                        snapshot.d(Long::class.javaObjectType)
                    )
            }
            else -> {
                val fragment = target as DiaryDayFragment2

                if (fragment.isActive || fragment.pendingState != null) {
                    var drinkEntry: DrinkEntry? = null
                    val dataSnapshot2 = snapshot.b
                    if (snapshot.a()) {
                        val drinkEntryKey = EntryKeys.toEntryId(dataSnapshot2.D())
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
                    // A key that is already present is ignored, so a repeated add never counts the
                    // amount twice.
                    if (drinkEntry != null && !TextUtils.isEmpty(drinkEntry.getId()) && drinkEntry.getAmount() != null
                        && !fragment.drinkEntries.containsKey(dataSnapshot2.D())
                    ) {
                        fragment.drinkEntries[dataSnapshot2.D()] = drinkEntry
                        fragment.totalAmount += DrinkEntry.getAmountWithFactorOrFallback(drinkEntry, AppState.getInstance().getUnitType(), 0)
                        DrinkEntry.getAmountOrFallback(
                            drinkEntry,
                            AppState.getInstance().getUnitType(),
                            0
                        )
                        if (fragment.isActive) {
                            fragment.getDrinkListener().onDrinkAdded(drinkEntry)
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
                val fragment = target as DiaryDayFragment2
                if (fragment.isActive || fragment.pendingState != null) {
                    var drinkEntry: DrinkEntry? = null
                    if (snapshot.a()) {
                        val dataSnapshot2 = snapshot.b
                        val drinkEntryKey = EntryKeys.toEntryId(dataSnapshot2.D())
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
                    // Removal is keyed by the id built by EntryKeys.toEntryId, and it does not
                    // require a non-null amount. The removed amount falls back to 0.
                    // onDrinkRemoved is called without checking isActive.
                    if (drinkEntry != null && !TextUtils.isEmpty(drinkEntry.getId()) && fragment.drinkEntries.containsKey(drinkEntry.getId())) {
                        fragment.drinkEntries.remove(drinkEntry.getId())
                        fragment.totalAmount -= DrinkEntry.getAmountWithFactorOrFallback(drinkEntry, AppState.getInstance().getUnitType(), 0)
                        DrinkEntry.getAmountOrFallback(
                            drinkEntry,
                            AppState.getInstance().getUnitType(),
                            0
                        )
                        fragment.getDrinkListener().onDrinkRemoved(drinkEntry)
                    }
                }
            }
        }
    }

    override fun a(status: Int) {
    }

    override fun n(status: Int) {
    }

    override fun d(error: P5.d_2) {
        when (type) {
            // Only type 1 reacts to cancellation. The activity is cleared after being notified, so
            // a second cancellation does not notify it again.
            1 -> {
                val helper = target as EventHelper
                helper.detachListeners()
                val activity: AchievementCheckerActivity? = helper.activity
                if (activity != null) {
                    activity.onCheckCancelled(error.b())
                    helper.activity = null
                }
            }
        }
    }

    override fun onFailure(call: h8.d_2, t: Throwable) {
        u_2.w(
            target as h_2,
            t
        )
    }

    override fun onResponse(call: h8.d_2, resp: O_2) {
        u_2.u(
            target as h_2,
            resp
        )
    }

    override fun b(): MultiTypeDispatcher {
        return this
    }

    override fun c(uri: Uri): com.bumptech.glide.load.data.e_2 {
        return com.bumptech.glide.load.data.a_2(target as ContentResolver, uri, 1)
    }

    override fun f(v: View?, insets: q0_2): q0_2 {
        val layout = target as ScrimInsetsFrameLayout

        if (layout.b == null) {
            layout.b = Rect()
        }

        // Rect.set takes left, top, right, bottom in that order. The rect is created lazily on the
        // first insets.
        layout.b.set(insets.b(), insets.d(), insets.c(), insets.a())
        // Drawing is skipped while layout.a is null.
        layout.setWillNotDraw(layout.a == null)
        layout.postInvalidateOnAnimation()
        return insets.a.c()
    }

    override fun g(): Boolean {
        return false
    }

    override fun j(): l_2 {
        return target as l_2
    }

    override fun h(factory: x_2): r_2 {
        return when (type) {
            // Type 18 builds a w1.b_2 over the asset manager. Every other type gets C_2.
            18 -> w1.b_2(
                0,
                target as AssetManager,
                this
            )
            else -> C_2(this)
        }
    }

    /**
     * Polls the pooled deque under its own lock and builds a fresh buffer when the pool is empty.
     * This works only for type 16, because any other target fails the cast or the non-null
     * assertion.
     */
    fun acquireBuffer(): u1.b_2 {
        var buffer: u1.b_2?
        synchronized(target!!) {
            buffer = (target as ArrayDeque<*>).poll() as u1.b_2?
        }
        if (buffer == null) {
            buffer = u1.b_2()
        }
        return buffer!!
    }

    @Suppress("UNCHECKED_CAST")
    fun releaseBuffer(buffer: u1.b_2?) {
        synchronized(target!!) {
            if ((target as ArrayDeque<u1.b_2>).size < 10) {
                (target as ArrayDeque<u1.b_2>).offer(buffer)
            }
        }
    }

    fun deliverResponse(
        request: j,
        response: n_2,
        callback: C0.d_2
    ) {
        // The request is marked delivered and tagged before the response is posted to the
        // executor, so the posted work already sees it as delivered.
        request.markDelivered()
        request.addMarker("post-response")
        (target as e_2).execute(E4.c_2(request, response, callback, 6, false))
    }

    override fun k(assets: AssetManager, path: String): com.bumptech.glide.load.data.e_2 {
        return com.bumptech.glide.load.data.j(assets, path, 0)
    }

    override fun e(
        path: String,
        code: Int,
        ex: IOException?,
        body: ByteArray?,
        headers: Map<*, *>?
    ) {
        (target as P1).t(path, code, ex, body, headers)
    }

    override fun s(pbId: Int, pbProgress: Float) {
    }

    override fun l(
        indexedNode: c6.m_2,
        childKey: c6.c_2,
        newChildSnap: c6.s,
        path: U5.g_2?,
        source: a6.c_2?,
        accum: a6.a_2?
    ): c6.m_2 {
        val index = target as l_2
        X5.l_2.b(
            "The index must match the filter",
            indexedNode.c === index
        )
        val oldChildSnap = indexedNode.a.w(childKey)
        val oldWithExport = oldChildSnap.L(path)
        val newWithExport = newChildSnap.L(path)
        // When the exported value and the emptiness both match, nothing is recorded and the same
        // node is returned.
        if (oldWithExport == newWithExport && oldChildSnap.isEmpty() == newChildSnap.isEmpty()) {
            return indexedNode
        } else {
            if (accum != null) {
                // The change records use kind 1 when a present child becomes empty, kind 2 when an
                // empty child gets a value, and kind 4 otherwise. Kind 4 also carries the old
                // child.
                if (newChildSnap.isEmpty()) {
                    if (indexedNode.a.f(childKey)) {
                        accum.a(
                            Z5.b_2(
                                1,
                                c6.m_2.b(oldChildSnap),
                                childKey,
                                null,
                                null
                            )
                        )
                    } else {
                        X5.l_2.b(
                            "A child remove without an old child only makes sense on a leaf node",
                            indexedNode.a.s()
                        )
                    }
                } else if (oldChildSnap.isEmpty()) {
                    accum.a(
                        Z5.b_2(
                            2,
                            c6.m_2.b(newChildSnap),
                            childKey,
                            null,
                            null
                        )
                    )
                } else {
                    accum.a(
                        Z5.b_2(
                            4,
                            c6.m_2.b(newChildSnap),
                            childKey,
                            null,
                            c6.m_2.b(oldChildSnap)
                        )
                    )
                }
            }
            // When s() is true and the new child is empty, the node is returned unchanged rather
            // than updated.
            return if (indexedNode.a.s() && newChildSnap.isEmpty()) {
                indexedNode
            } else {
                indexedNode.c(childKey, newChildSnap)
            }
        }
    }

    override fun m(
        indexedNode: c6.m_2,
        node: c6.s
    ): c6.m_2 {
        // An empty node is returned as is. Otherwise its a is rebuilt with o(node) and keeps the
        // same index and b.
        return if (indexedNode.a.isEmpty()) indexedNode else
            c6.m_2(
                indexedNode.a.o(node),
                indexedNode.c,
                indexedNode.b
            )
    }

    override fun t(
        oldNode: c6.m_2?,
        indexedNode: c6.m_2,
        optChildChangeAccumulator: a6.a_2?
    ): c6.m_2 {
        val index = target as l_2
        X5.l_2.b(
            "Can't use IndexedNode that doesn't have filter's index",
            indexedNode.c === index
        )
        if (optChildChangeAccumulator != null) {
            // oldNode must be non-null whenever an accumulator is given. It may be null only when
            // no accumulator is passed.
            val existingNode = oldNode!!
            // First, kind 1 is recorded for each old key missing from the new node. Then kind 4 is
            // recorded for each key whose child differs, and kind 2 for each new key. The second
            // pass is skipped when s() is true on the new node.
            for (record in existingNode.a) {
                val key = record.a
                if (!indexedNode.a.f(key)) {
                    optChildChangeAccumulator.a(
                        Z5.b_2(
                            1,
                            c6.m_2.b(
                                record.b
                            ), key, null, null
                        )
                    )
                }
            }
            if (!indexedNode.a.s()) {
                for (entry in indexedNode.a) {
                    val key = entry.a
                    if (existingNode.a.f(key)) {
                        val oldChild = existingNode.a.w(key)
                        val newChild = entry.b
                        if (!oldChild.equals(newChild)) {
                            optChildChangeAccumulator.a(
                                Z5.b_2(
                                    4,
                                    c6.m_2.b(
                                        newChild
                                    ), key, null, c6.m_2.b(oldChild)
                                )
                            )
                        }
                    } else {
                        optChildChangeAccumulator.a(
                            Z5.b_2(
                                2,
                                c6.m_2.b(
                                    entry.b
                                ), key, null, null
                            )
                        )
                    }
                }
            }
        }
        return indexedNode
    }

    fun appendQueryParam(key: String?, value: String?) {
        // Null or empty values are skipped. The builder must not be empty, or reading its last
        // char throws. Starting from "x?", adding ("a","1") then ("b","2") gives "x?a=1&b=2".
        if (!TextUtils.isEmpty(value)) {
            val query = target as StringBuilder
            query.append(
                (if (query[query.length - 1] == '?') "" else "&") + key + "=" + value
            )
        }
    }

    @Throws(IOException::class)
    fun appendEncodedEntries(
        encodedContent: StringBuilder,
        entries: Iterator<*>
    ) {
        // An empty iterator appends nothing. The joiner's a goes only between pairs, so two
        // entries give k1=v1, then a, then k2=v2, with each key and value passed through h5.g_2.a.
        if (entries.hasNext()) {
            val next = entries.next() as Map.Entry<*, *>
            val key = next.key
            val joiner = target as h5.g_2
            encodedContent.append(h5.g_2.a(key))
            encodedContent.append("=")
            encodedContent.append(h5.g_2.a(next.value))
            while (entries.hasNext()) {
                encodedContent.append(joiner.a)
                val following = entries.next() as Map.Entry<*, *>
                encodedContent.append(h5.g_2.a(following.key))
                encodedContent.append("=")
                encodedContent.append(h5.g_2.a(following.value))
            }
        }
    }

    fun getProviderId() : String? {
        // A null bundle gives null instead of throwing.
        val bundle = target as Bundle? ?: return null
        return bundle.getString("com.google.firebase.auth.KEY_PROVIDER_ID")
    }
}
