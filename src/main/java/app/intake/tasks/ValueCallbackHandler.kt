/*
 * Handles database value callbacks for several unrelated screens, choosing the behaviour by the
 * integer kind given at construction. C receives a delivered snapshot and d receives a database
 * error; both switch on the same kind, and in each branch the target is cast to the type that kind
 * expects, so a kind paired with the wrong target throws ClassCastException. Some kinds chain into
 * each other: kind 7 registers a new kind 6 handler with itself as the target, and kind 6 unwraps
 * that handler's target to report completion. Kind 8 expects a DataListener carrying an owner id
 * and a TaggedValue payload. Any kind not listed falls to the InitialSyncActivity branch.
 */
package app.intake.tasks

import com.zalrano.hydrocoach.R

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.google.firebase.database.Query
import app.callback.ListenerAdapter
import app.completion.CompletionDispatcher
import app.events.AnalyticsBundle
import app.events.EventHelper
import app.database.DatabaseClient
import app.intake.FriendListAdapter
import app.elteren.SyncPresenter
import app.mapper.ConnectionMapper
import app.team.TeamDataListener
import app.partners.DrinkTypes
import app.prefs.AppPreferences
import app.store.ProfileStore
import app.team.PublicProfileCallback
import app.team.TeamFragment
import app.team.TeamLinkCompleteListener
import app.units.GoalUnitConverter
import app.units.UnitType
import app.util.SnapshotUtils
import app.wrapper.TaggedValue
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.EntryFlags
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerSendState
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PublicUser
import com.zalrano.hydrocoach.ui.MainActivity
import com.zalrano.hydrocoach.ui.achievements.AchievementActivity
import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity
import com.zalrano.hydrocoach.ui.firstuse.QuickGoalActivity
import com.zalrano.hydrocoach.ui.intake.CupActivity
import com.zalrano.hydrocoach.ui.team.PublicNameActivity
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity
import com.zalrano.hydrocoach.ui.team.friend.FriendDetailActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseException
import com.google.firebase.database.DatabaseReference
import java.util.HashMap
import java.util.Timer
import partner.connection.PartnerSyncProvider

// Database value listener whose behaviour is selected by [kind].
class ValueCallbackHandler(@JvmField val target: Any?, @JvmField val kind: Int) : P5.n_2 {

    /**
     * Each branch returns right after its work, so the branches never fall through into one
     * another, and the else branch takes every kind besides 0 through 10.
     */
    @Suppress("UNCHECKED_CAST")
    override fun C(dataSnapshot: P5.c_2) {
        when (kind) {
            9 -> {
                val activity = target as AchievementActivity
                val registry: Query? = activity.registry

                // Removes the activity's own stored listener from the registry query before the
                // achievement loads, so later changes to that query do not reach this branch
                // again. Either field being null skips the removal.
                if (registry != null) {
                    val valueListener: ValueCallbackHandler? = activity.valueListener
                    if (valueListener != null) {
                        registry.removeEventListener(valueListener)
                    }
                }
                // When the snapshot yields no first child, loadAchievement is called with a null
                // key instead of being skipped.
                val firstChild = SnapshotUtils.firstOrNull(dataSnapshot.b()) as P5.c_2?
                activity.loadAchievement(if (firstChild != null) firstChild.b.key else null)
                return
            }

            10 -> {
                // The measurement is mapped before the attachment check, so it exists when
                // DataListener 15 is built; on a detached fragment it is simply dropped.
                val userNode: Measurement? = ConnectionMapper.toMeasurement(dataSnapshot)
                val presenter: SyncPresenter = target as SyncPresenter
                // When the fragment is detached, only the finishing flag is cleared. Otherwise the
                // "trgt" child is read next, and the parsed target is handed along through
                // DataListener 15.
                if (!presenter.fragment.isAdded()) {
                    presenter.fragment.finishing = false
                } else {
                    android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance().f)
                        .child("trgt").r().q()
                        .i(DataListener(15, this, userNode))
                }
                return
            }

            3 -> {
                val loader: TeamDataListener = target as TeamDataListener
                // The team is stored on the fragment before the attachment checks, so the fragment
                // keeps it even when it is detached and nothing else happens.
                loader.fragment.team = dataSnapshot.d(PublicUser::class.java) as PublicUser?
                val fragment: TeamFragment = loader.fragment
                // All three checks are needed: the intent needs a context, and the completion
                // listener needs a non-null activity, which the !! on the next call relies on.
                if (fragment.isAdded() && fragment.getContext() != null && fragment.getActivity() != null) {
                    // An empty or missing public name sends the user to PublicNameActivity with
                    // request code 1090. Otherwise the flow continues through
                    // TeamLinkCompleteListener kind 0, which receives this handler.
                    if (TextUtils.isEmpty(PublicUser.getNameSafely(fragment.team))) {
                        val context: Context? = fragment.getContext()
                        fragment.startActivityForResult(
                            Intent(
                                context,
                                PublicNameActivity::class.java
                            ), 1090
                        )
                    } else {
                        android.support.v4.media.session.a_2.e(fragment.getContext())
                            .addOnCompleteListener(fragment.getActivity()!!, TeamLinkCompleteListener(this, 0) as OnCompleteListener<h6.n_2>)
                    }
                }
                return
            }

            0 -> {
                val activity = target as CupActivity
                // A finishing activity gets no view changes at all, so a late callback does not
                // touch a closing screen.
                if (!activity.isFinishing) {
                    var entry: DrinkEntry? = null
                    // The entry stays null when a() is false, when checkedKey rejects the key, or
                    // when conversion throws. Each of these cases hides the partner header and
                    // container further down.
                    if (dataSnapshot.a()) {
                        val reference: DatabaseReference = dataSnapshot.b
                        val entryId: String? = SnapshotUtils.checkedKey(reference.key)
                        if (entryId != null) {
                            // A conversion failure is passed to com.bumptech.glide.c_2.r and the
                            // entry is reset to null, so a malformed record hides the partner
                            // section instead of crashing the callback.
                            try {
                                entry = dataSnapshot.d(DrinkEntry::class.java) as DrinkEntry?
                            } catch (e: Exception) {
                                reference.toString()
                                com.bumptech.glide.c_2.r(e)
                                entry = null
                            }
                            if (entry != null) {
                                // The snapshot key is attached to the converted entry through
                                // withId, since it is applied here after conversion.
                                entry = entry.withId(entryId)
                            }
                        }
                    }
                    if (entry == null) {
                        activity.partnerContainer.setVisibility(View.GONE)
                        activity.partnerHeader.setVisibility(View.GONE)
                    } else {
                        activity.partnerHeader.setText(activity.getString(R.string.cup_partner_header) + ":")
                        // The container is cleared first, so a repeated callback rebuilds the rows
                        // instead of appending duplicates.
                        activity.partnerContainer.removeAllViews()
                        // The first row describes the partner connection the entry came from, with
                        // its result and no send state.
                        val inflateEntryHeader: View? = CupActivity.createPartnerRow(
                            activity,
                            entry.fromPartnerConnection,
                            entry.partnerConnectionResult,
                            null
                        )
                        if (inflateEntryHeader != null) {
                            // Each row added is followed by a divider. The divider after the last
                            // row is removed once all rows are built.
                            activity.partnerContainer.addView(inflateEntryHeader)
                            activity.partnerContainer.addView(
                                activity.getLayoutInflater().inflate(
                                    R.layout.cup_partner_divider,
                                    null
                                )
                            )
                        }
                        // Adds one row for each send-state entry, using the map key as the partner
                        // id and the value as its state.
                        val sendState: HashMap<String, PartnerSendState>? = entry.partnerConnectionSendState
                        if (sendState != null) {
                            val it: Iterator<Map.Entry<String, PartnerSendState>> =
                                sendState.entries.iterator()
                            while (it.hasNext()) {
                                val sendEntry: Map.Entry<String, PartnerSendState> = it.next()
                                val inflateEntryHeader2: View? =
                                    CupActivity.createPartnerRow(activity, sendEntry.key, null, sendEntry.value)
                                if (inflateEntryHeader2 != null) {
                                    activity.partnerContainer.addView(inflateEntryHeader2)
                                    activity.partnerContainer.addView(
                                        activity.getLayoutInflater().inflate(
                                            R.layout.cup_partner_divider,
                                            null
                                        )
                                    )
                                }
                            }
                        }
                        // Adds a row for each provider from DrinkTypes.getAll only when the
                        // container holds no view tagged with that provider's uniqueId. That row
                        // gets neither a result nor a send state.
                        for (next: PartnerSyncProvider in DrinkTypes.getAll(activity.getApplicationContext())) {
                            if (activity.partnerContainer.findViewWithTag<View>(
                                    next.uniqueId
                                ) == null
                            ) {
                                val inflateEntryHeader3: View? =
                                    CupActivity.createPartnerRow(activity, next.uniqueId, null, null)
                                if (inflateEntryHeader3 != null) {
                                    activity.partnerContainer.addView(inflateEntryHeader3)
                                    activity.partnerContainer.addView(
                                        activity.getLayoutInflater().inflate(
                                            R.layout.cup_partner_divider,
                                            null
                                        )
                                    )
                                }
                            }
                        }
                        // Rows are only ever added as row-plus-divider pairs, so a non-zero count
                        // always ends in a divider. For example, two rows give four children, and
                        // removing index 3 leaves row, divider, row.
                        if (activity.partnerContainer.getChildCount() <= 0) {
                            activity.partnerContainer.setVisibility(View.GONE)
                            activity.partnerHeader.setVisibility(View.GONE)
                        } else {
                            // drop the trailing divider
                            activity.partnerContainer.removeViewAt(activity.partnerContainer.getChildCount() - 1)
                            activity.partnerContainer.setVisibility(View.VISIBLE)
                            activity.partnerHeader.setVisibility(View.VISIBLE)
                        }
                    }
                }
                return
            }

            6 -> {
                // Builds one multi-path update that leaves the team. For a user u with friends f1
                // and f2, the keys are pub/frnds/f1/u = 3, pub/frnds/f2/u = 3, pub/users/u/quit =
                // true and users/u/prf/flg/useTeam = false. These are sent together in a single
                // updateChildren call.
                val rootRef: DatabaseReference = DatabaseClient.getRoot()
                val userId: String = android.support.v4.media.session.a_2.l()
                val hashMap: HashMap<String, Any> = HashMap()
                // walk the children of the friends node
                val children: P5.b_2 = dataSnapshot.b()
                while (true) {
                    val iterator = children.b as Iterator<*>
                    if (!iterator.hasNext()) {
                        break
                    }
                    val child = iterator.next() as c6.q_2
                    val childRef: DatabaseReference = (children.c as P5.c_2).b.child(child.a.a)
                    c6.m_2.b(child.b)
                    // Each friend's own entry for this user is set to 3. An empty friends node
                    // still writes the quit and useTeam keys.
                    hashMap["pub/frnds/" + childRef.key + "/" + userId] = 3
                }
                hashMap["pub/users/" + userId + "/quit"] = true
                hashMap["users/" + userId + "/prf/flg/useTeam"] = false
                val task = rootRef.updateChildren(hashMap)
                // The target here is the kind 7 handler created in its success branch, and its own
                // target is the TaggedValue. Completion is reported through ListenerAdapter kind
                // 15.
                val owner: TaggedValue = (target as ValueCallbackHandler).target as TaggedValue
                task.addOnCompleteListener(ListenerAdapter(owner, 15))
                return
            }

            7 -> {
                // Only a stored true continues the leave flow. A null or false value calls
                // onSkipped, and onStarted is not called.
                val bool: Boolean? = dataSnapshot.d(Boolean::class.java) as Boolean?
                val owner: TaggedValue = target as TaggedValue
                if (bool != null && bool == true) {
                    owner.onStarted()
                    val userId: String = android.support.v4.media.session.a_2.l()
                    // The nested kind 6 handler gets this handler as its target, which is why kind
                    // 6 unwraps target.target to reach the TaggedValue.
                    DatabaseClient.getRoot().child("pub").child("frnds")
                        .child(userId).i(ValueCallbackHandler(this, 6))
                } else {
                    owner.onSkipped()
                }
                return
            }

            4 -> {
                val friendActivity: FriendDetailActivity = target as FriendDetailActivity
                // The timeout timer is cancelled before the profile is stored. A null timer is
                // simply skipped.
                val timer: Timer? = friendActivity.timeoutTimer
                if (timer != null) {
                    timer.cancel()
                }
                // The profile may be stored as null here; updateViews is still called.
                friendActivity.friendProfile = dataSnapshot.d(PublicUser::class.java) as PublicUser?
                FriendDetailActivity.updateViews(friendActivity)
                return
            }

            2 -> {
                val callback: PublicProfileCallback = target as PublicProfileCallback
                // Logs a team_disconnected event with usage stats, then writes the same multi-path
                // leave update as kind 6. Its completion goes to CompletionDispatcher kind 20 with
                // this handler.
                val eventHelper: EventHelper = EventHelper.getInstance(callback.activity)
                val eventContext: AnalyticsBundle = AppPreferences.getInstance(callback.activity).getAnalyticsBundle()
                val bundle = Bundle()
                EventHelper.putUsageStats(eventContext, bundle)
                eventHelper.logEvent("team_disconnected", bundle)
                val rootRef: DatabaseReference = DatabaseClient.getRoot()
                val userId: String = android.support.v4.media.session.a_2.l()
                val hashMap: HashMap<String, Any> = HashMap()
                // walk the children of the friends node
                val children: P5.b_2 = dataSnapshot.b()
                while (true) {
                    val iterator = children.b as Iterator<*>
                    if (!iterator.hasNext()) {
                        break
                    }
                    val child = iterator.next() as c6.q_2
                    val childRef: DatabaseReference = (children.c as P5.c_2).b.child(child.a.a)
                    c6.m_2.b(child.b)
                    hashMap["pub/frnds/" + childRef.key + "/" + userId] = 3
                }
                hashMap["pub/users/" + userId + "/quit"] = true
                hashMap["users/" + userId + "/prf/flg/useTeam"] = false
                rootRef.updateChildren(hashMap).addOnCompleteListener(CompletionDispatcher(this, 20))
                return
            }

            1 -> {
                // A missing value is replaced by a default EntryFlags, so DataListener 3 always
                // receives a non-null payload.
                var entryFlags: EntryFlags? = dataSnapshot.d(
                    EntryFlags::class.java
                ) as EntryFlags?
                if (entryFlags == null) {
                    entryFlags = EntryFlags()
                }
                ProfileStore.profileRef().i(
                    DataListener(3, this, entryFlags)
                )
                return
            }

            5 -> {
                // Upserts the friend into adapter.items by userId, which is taken from the
                // snapshot key. With items [A, B], a profile for B replaces index 1, while a
                // profile for C is appended. A null profile changes nothing, and loading keeps its
                // current value.
                var profile: PublicUser? = dataSnapshot.d(PublicUser::class.java) as PublicUser?
                if (profile != null) {
                    profile = profile.withUserId(dataSnapshot.b.key)
                    val userId: String? = profile.userId
                    var i: Int = -1
                    val adapter: FriendListAdapter = target as FriendListAdapter
                    var position: Int = 0
                    // A linear scan that stops at the first matching userId and leaves i at -1
                    // when there is no match.
                    while (true) {
                        if (position >= adapter.items.size()) {
                            break
                        }
                        if (TextUtils.equals(
                                (adapter.items.get(
                                    position
                                ) as PublicUser).userId,
                                userId
                            )
                        ) {
                            i = position
                            break
                        }
                        position++
                    }
                    if (i == -1) {
                        adapter.items.add(profile)
                    } else {
                        adapter.items.updateItemAt(i, profile)
                    }
                    // The loading flag is cleared and the whole list is refreshed, whether the
                    // profile was added or replaced in place.
                    adapter.loading = false
                    adapter.notifyDataSetChanged()
                }
                return
            }

            8 -> {
                val rootRef: DatabaseReference = DatabaseClient.getRoot()
                val userId: String = android.support.v4.media.session.a_2.l()
                val hashMap2: HashMap<String, Any> = HashMap()
                val builder = StringBuilder("pub/frnds/")
                // The target is a DataListener whose owner is the other user's id as a String, and
                // whose payload is the TaggedValue to report to.
                val callback: DataListener = target as DataListener
                // The two sides of the link get different status values. With owner "b" and user
                // "a", the update writes pub/frnds/b/a = 2 and pub/frnds/a/b = 3.
                hashMap2[builder.append(callback.owner as String).append("/").append(userId).toString()] = 2
                hashMap2["pub/frnds/" + userId + "/" + (callback.owner as String)] = 3
                // Both sides of the link go in one updateChildren call, and completion is reported
                // through ListenerAdapter kind 16.
                val task = rootRef.updateChildren(hashMap2)
                val owner: TaggedValue = callback.payload as TaggedValue
                task.addOnCompleteListener(ListenerAdapter(owner, 16))
                return
            }

            else -> {
                // The "i" child of the current user is set to null and syncing is cleared before
                // the isClosing check, so both happen even when the activity is closing.
                val initialSyncActivity: InitialSyncActivity = target as InitialSyncActivity
                android.support.v4.media.session.a_2.b(initialSyncActivity.currentUser).child("i").setValue(null)
                initialSyncActivity.syncing = false
                // A closing activity gets no navigation, and its pending-sync preference is left
                // unchanged.
                if (!initialSyncActivity.isClosing()) {
                    // The pending flag is cleared whichever screen comes next.
                    AppPreferences.getInstance(initialSyncActivity).setInitialSyncPending(false)
                    // The route goes to MainActivity only when a() is true, u() on the node is
                    // positive, and the "trgt" node is non-empty with a positive u(). Every other
                    // case ends at QuickGoalActivity.
                    if (dataSnapshot.a()) {
                        val indexedNode: c6.m_2 = dataSnapshot.a
                        if (indexedNode.a.u() > 0L) {
                            dataSnapshot.b.child("trgt")
                            val targetNode: c6.s = c6.m_2.b(indexedNode.a.L(U5.g_2("trgt"))).a
                            if (!targetNode.isEmpty() && targetNode.u() > 0L) {
                                // MainActivity receives 15 through createIntent, and
                                // FLAG_ACTIVITY_CLEAR_TOP is added before the sync activity
                                // finishes.
                                val intent: Intent = MainActivity.createIntent(initialSyncActivity, 15)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                initialSyncActivity.startActivity(intent)
                                initialSyncActivity.finish()
                                return
                            }
                            // Reached when the node passes its u() check but "trgt" is empty or
                            // not positive. The preferred unit's value is passed under
                            // "quickgoal.unit".
                            val unitSetting: UnitType =
                                GoalUnitConverter.getPreferredUnit()
                            val intent2: Intent = Intent(
                                initialSyncActivity.getApplicationContext(),
                                QuickGoalActivity::class.java
                            )
                            intent2.putExtra("quickgoal.unit", unitSetting.value)
                            intent2.setFlags(
                                268468224
                            )
                            initialSyncActivity.startActivity(intent2)
                            initialSyncActivity.finish()
                            return
                        }
                    }
                    // Reached when a() is false or the node's u() is not positive, with the same
                    // intent and flags as the branch above.
                    val unitSetting: UnitType =
                        GoalUnitConverter.getPreferredUnit()
                    val intent3: Intent = Intent(
                        initialSyncActivity.getApplicationContext(),
                        QuickGoalActivity::class.java
                    )
                    intent3.putExtra("quickgoal.unit", unitSetting.value)
                    intent3.setFlags(
                        268468224
                    )
                    initialSyncActivity.startActivity(intent3)
                    initialSyncActivity.finish()
                    return
                }
                return
            }
        }
    }

    /**
     * Handles errors for the same kinds as C. No branch retries the read; each one cleans up or
     * reports the failure.
     */
    override fun d(databaseError: DatabaseError) {
        when (kind) {
            9 -> {
                // Removes the listener as on success, but loads no achievement, so the screen
                // keeps whatever it showed before.
                val activity = target as AchievementActivity
                val registry: Query? = activity.registry
                if (registry != null) {
                    val valueListener: ValueCallbackHandler? = activity.valueListener
                    if (valueListener != null) {
                        registry.removeEventListener(valueListener)
                    }
                }
                return
            }
            10 -> {
                // The sync fails without user-visible feedback. The error is logged, and only the
                // finishing flag is cleared.
                val error: Exception = databaseError.toException()
                com.bumptech.glide.c_2.s(error)
                (target as SyncPresenter).fragment.finishing = false
                return
            }
            3 -> {
                // The error message is shown only while the fragment has both a context and an
                // activity; otherwise the error is dropped.
                val loader: TeamDataListener = target as TeamDataListener
                if (loader.fragment.getContext() != null) {
                    val fragment: TeamFragment = loader.fragment
                    if (fragment.getActivity() != null) {
                        com.google.common.util.concurrent.w_2.F(fragment.container, R.string.error, 0).show()
                    }
                }
                return
            }
            0 -> {
                // Hides both partner views, matching the success path's handling of a missing
                // entry.
                val activity = target as CupActivity
                activity.partnerHeader.setVisibility(View.GONE)
                activity.partnerContainer.setVisibility(View.GONE)
                return
            }
            6 -> {
                ((target as ValueCallbackHandler).target as TaggedValue).onFailed()
                return
            }
            7 -> {
                (target as TaggedValue).onFailed()
                return
            }
            4 -> {
                com.google.common.util.concurrent.w_2.F(
                    (target as FriendDetailActivity).rootView,
                    R.string.error,
                    0
                ).show()
                return
            }
            2 -> {
                // For kind 2 no leave update is written, and PublicProfileActivity shows its load
                // failure.
                PublicProfileActivity.showLoadFailed((target as PublicProfileCallback).activity)
                return
            }
            1 -> {
                // For kind 1, the target is a DataListener whose owner holds the name activity.
                val nameActivity: PublicNameActivity = (target as DataListener).owner as PublicNameActivity
                nameActivity.showStartError()
                return
            }
            5 -> {
                // Without a listener on the adapter, the failure is not reported anywhere.
                val listener: TeamDataListener? = (target as FriendListAdapter).listener
                if (listener != null) {
                    TeamFragment.onFriendListError(listener.fragment as TeamFragment)
                }
                return
            }
            8 -> {
                ((target as DataListener).payload as TaggedValue).onFailed()
                return
            }
            else -> {
                // Logs a fixed message followed by the exception. Unlike the success path,
                // syncing, the "i" child and the pending-sync flag are left unchanged, and no
                // screen is opened.
                val exception: DatabaseException = databaseError.toException()
                com.bumptech.glide.c_2.o(
                    "InitialSyncActivity - error - " +
                        (if (TextUtils.isEmpty("request user node")) "basic error in initial sync"
                        else "request user node")
                )
                com.bumptech.glide.c_2.s(exception)
                return
            }
        }
    }
}
