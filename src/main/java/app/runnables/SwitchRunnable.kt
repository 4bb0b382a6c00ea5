package app.runnables

import J7.m0_2
import achievements.AchievementRegistry
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import androidx.credentials.exceptions.CreateCredentialUnknownException
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import binding.NotificationSettingsBinding
import callbacks.SwitchCallback
import com.zalrano.hydrocoach.ui.pro.ProDiscountActivity
import com.zalrano.hydrocoach.ui.reminder.DrinkReminderPopupActivity
import com.google.firebase.auth.FirebaseAuth
import app.runtime.AppConfig
import app.runtime.IntakeTracker
import app.tornezo.TorneZo
import executor.TaskExecutor
import app.intake.FriendListAdapter
import input.InputDialogFragment
import notifications.NotificationSettings
import partner.PartnerSendState
import app.progress.ProgressFragment
import app.reminder.RecaptchaTokenRequest
import recaptcha.TokenCallback
import scheduler.Scheduler
import scheduler.SchedulerTask
import screens.ContentFragment
import session.SessionMetadata
import storage.KeyValueMap
import storage.WeatherSetupDialog
import partner.connection.DelayedPost
import sync.SwitchCompleteListener
import partner.connection.SyncSession
import tasks.PostedTask
import app.team.MainThreadTimerTask
import app.team.TeamFragment
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs one of many actions chosen by kind. Target must be the type that branch casts to, or run
 * throws ClassCastException.
 */
class SwitchRunnable(val target: Any?, val kind: Int) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any kind not listed, including negatives, takes the last branch.
        when (kind) {
            0 -> {
                val activity = target as ProDiscountActivity
                // A finishing activity gets no new animators.
                if (activity.isFinishing) {
                    return
                }
                activity.updateViews()
                // Any earlier percent animation is cancelled before it is replaced, so two never
                // drive the same views.
                activity.percentAnimator?.cancel()
                val discountInfo = activity.discount
                if (discountInfo != null) {
                    // Counts up from 0 to the discount percent over one second, for example 0 to
                    // 30 for a 30 percent discount.
                    val percentValueAnimator = ValueAnimator.ofInt(0, discountInfo.percent)
                    activity.percentAnimator = percentValueAnimator
                    percentValueAnimator.interpolator = DecelerateInterpolator(1.0f)
                    activity.percentAnimator.setDuration(1000L)
                    activity.percentAnimator.addUpdateListener(SwitchUpdateListener(activity, 2))
                    activity.percentAnimator.start()
                }
                val endColor = ProDiscountActivity.GRADIENT_START_COLOR
                val endColor2 = ProDiscountActivity.GRADIENT_END_COLOR
                val decoratedColorAnimators = ArrayList<Animator>()
                // Only colors that differ from their target are animated. If both already match,
                // no AnimatorSet is started.
                if (activity.gradientStartColor != endColor) {
                    var colorAnimator: ValueAnimator = ValueAnimator.ofObject(
                        ArgbEvaluator(),
                        activity.gradientStartColor,
                        endColor
                    )
                    colorAnimator.addUpdateListener(SwitchUpdateListener(activity, 0))
                    decoratedColorAnimators.add(colorAnimator)
                }
                if (activity.gradientEndColor != endColor2) {
                    var colorAnimator: ValueAnimator = ValueAnimator.ofObject(
                        ArgbEvaluator(),
                        activity.gradientEndColor,
                        endColor2
                    )
                    colorAnimator.addUpdateListener(SwitchUpdateListener(activity, 1))
                    decoratedColorAnimators.add(colorAnimator)
                }
                if (decoratedColorAnimators.size > 0) {
                    var animatorSet = AnimatorSet()
                    animatorSet.addListener(SwitchAnimatorListener(activity, endColor2, endColor, 0))
                    animatorSet.playTogether(decoratedColorAnimators)
                    // The set's duration applies to each child, so both colors fade together over
                    // two seconds.
                    animatorSet.setDuration(2000L)
                    animatorSet.start()
                }
            }

            1 -> {
                val metadata = target as SessionMetadata
                var string: String? = null
                var hasPending = false
                val userIdRef = metadata.userId as AtomicMarkableReference<String?>
                // The mark is read and cleared under the lock, so a marked value is written at
                // most once. The write itself happens outside the lock.
                synchronized(userIdRef) {
                    if (userIdRef.isMarked) {
                        string = userIdRef.reference
                        hasPending = true
                        userIdRef.set(string, false)
                    }
                }
                if (hasPending) {
                    val weatherSetupDialog = metadata.store as WeatherSetupDialog
                    val requestId = metadata.sessionId as String
                    weatherSetupDialog.writeValue(requestId, string)
                }
            }

            2 -> {
                val registry = target as AchievementRegistry
                val pendingTask = registry.pendingTask as AtomicReference<Any?>
                var map: Map<String, Any?>? = null
                // The pending-task slot is cleared before the marked map is snapshotted and
                // unmarked under the registry lock.
                pendingTask.set(null)
                synchronized(registry) {
                    val pendingKeys = registry.pendingKeys as AtomicMarkableReference<KeyValueMap?>
                    if (pendingKeys.isMarked) {
                        map = (pendingKeys.reference as KeyValueMap).snapshot()
                        pendingKeys.set(pendingKeys.reference as KeyValueMap, false)
                    }
                }
                // Nothing is written when no change was marked.
                if (map != null) {
                    val metadata = registry.metadata as SessionMetadata
                    val requestId = metadata.sessionId as String
                    (metadata.store as WeatherSetupDialog).writeKeys(requestId, map, registry.isInternal)
                }
            }

            3 -> {
                val popupActivity = target as DrinkReminderPopupActivity
                if (popupActivity.isFinishing) {
                    return
                }
                // The popup is left unchanged while AppConfig is inactive.
                if (!AppConfig.isActive()) {
                    return
                }
                popupActivity.updatePopup()
            }

            4 -> {
                val activity = target as Activity
                if (activity.isFinishing) {
                    return
                }
                val sdkInt = Build.VERSION.SDK_INT
                // From API 28 a plain recreate is used.
                if (sdkInt >= 28) {
                    activity.recreate()
                } else {
                    // Relaunch through reflection where the required members exist, else fall back to recreate()
                    val needsRelaunch = sdkInt == 26 || sdkInt == 27
                    val relaunchMethod = I.c_2.f
                    // The reflective path is taken only when relaunch is not needed or its method
                    // exists, and when e or d is present.
                    if ((!needsRelaunch || relaunchMethod != null) && (I.c_2.e != null || I.c_2.d != null)) {
                        try {
                            val token = I.c_2.c.get(activity)
                            if (token != null) {
                                val activityThread = I.c_2.b.get(activity)
                                if (activityThread != null) {
                                    val application = activity.application
                                    val callbacks = I.b_2(activity)
                                    // The callbacks are registered before relaunching. Their
                                    // removal is posted in finally, so it happens even if invoke
                                    // throws.
                                    application.registerActivityLifecycleCallbacks(callbacks)
                                    val handler = I.c_2.g
                                    handler.post(PostedTask(2, callbacks, token))
                                    try {
                                        if (needsRelaunch) {
                                            // Arguments are passed by position; their count and
                                            // order must match the reflected method's signature.
                                            relaunchMethod.invoke(
                                                activityThread,
                                                token, null, null, 0, false, null, null, false, false
                                            )
                                        } else {
                                            activity.recreate()
                                        }
                                    } finally {
                                        handler.post(PostedTask(application, callbacks, 3, false))
                                    }
                                    // Returning here skips the fallback, so the activity is not
                                    // recreated twice.
                                    return
                                }
                            }
                        } catch (e: Throwable) {
                        }
                    }
                    // Reached when a precondition fails or the reflective path throws; any
                    // Throwable there is swallowed.
                    activity.recreate()
                }
            }

            5 -> {
                val partnerSendState = target as PartnerSendState
                // The work runs on the state's own executor, not on this thread.
                val handler = SwitchCallback(partnerSendState, 19)
                (partnerSendState.executor as TaskExecutor).execute(handler)
            }

            6 -> {
                val fragment = (target as MainThreadTimerTask).target as TeamFragment
                TeamFragment.loadTeam(fragment)
            }

            7 -> {
                val adapter = (target as MainThreadTimerTask).target as FriendListAdapter
                // The loading flag is cleared before the notify, so rebinding sees the final
                // state.
                adapter.isLoading = false
                adapter.notifyDataSetChanged()
            }

            8 -> {
                val view = (target as InputDialogFragment).inputView
                // Without a live view and context there is nothing to show the keyboard for.
                if (view == null || view.context == null) {
                    return
                }
                val imm = view.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }

            9 -> {
                val session = target as SyncSession
                val clientBundle = session.state
                if (clientBundle != null) {
                    val listener = clientBundle.callback
                    if (listener != null) {
                        // A null entries map yields an empty list, so the listener never receives
                        // null.
                        val result = if (clientBundle.entries == null) {
                            ArrayList<Any>()
                        } else {
                            // The keys are copied, so later changes to entries don't alter the
                            // list handed out.
                            ArrayList<Any>(session.state.entries!!.keys)
                        }
                        listener.onSyncResult(
                            session.state.key,
                            result,
                            session.state.pendingItems
                        )
                    }
                }
            }

            10 -> {
                SyncSession.handleRetry((target as DelayedPost).session)
            }

            11 -> {
                SyncSession.handleTimeout((target as DelayedPost).session)
            }

            12 -> {
                val session = (target as DelayedPost).session
                // Pending work is cancelled even when the session is already stopped.
                session.cancelPending()
                // A stopped session triggers no further auth request.
                if (!session.isStopped) {
                    val user = session.state.user
                    FirebaseAuth.getInstance(o5.h_2.f((user as x5.e_2).c))
                        .k(user, false)
                        .addOnCompleteListener(SwitchCompleteListener(session, 4))
                }
            }

            13 -> {
                SyncSession.handleFinish((target as DelayedPost).session)
            }

            14 -> {
                val crud = target as TorneZo
                val context = crud.context
                val store = crud.store
                val partners = crud.partners
                TorneZo.handleIntent(context, crud.intent, store, partners)
                // The crud is aborted only after the intent has been handled.
                crud.abort(true)
            }

            15 -> {
                val request = target as RecaptchaTokenRequest
                RecaptchaTokenRequest.handleUpdateBundle(
                    request.appContext as Context,
                    request.auth as Bundle,
                    request.taskSource as IntakeTracker
                )
                // The request is released before the callback is notified.
                request.release()
                val tokenCallback = request.callback as TokenCallback?
                if (tokenCallback != null) {
                    tokenCallback.onFinished()
                }
                // The callback is cleared after use, so a repeated run does not notify it again.
                request.callback = null
            }

            16 -> {
                // A null target does nothing.
                val job = target as m0_2?
                job?.cancel(null)
            }

            17 -> {
                val fragment = target as ProgressFragment
                // The show time is reset to 0 along with hiding both views.
                fragment.lastShowTime = 0L
                fragment.progressIndicator.setVisibility(View.GONE)
                fragment.container.setVisibility(View.GONE)
            }

            18 -> {
                Scheduler.resume((target as SchedulerTask).scheduler)
            }

            19 -> {
                Scheduler.pause((target as SchedulerTask).scheduler)
            }

            20 -> {
                val task = target as SchedulerTask
                task.scheduler.stop()
                return
            }

            21 -> {
                val owner = target as ProcessLifecycleOwner
                val resumedCount = owner.resumedCounter
                val registry = owner.registry
                // ON_PAUSE is sent only when no activity is resumed.
                if (resumedCount == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP also requires that pause was sent, so stop never precedes pause.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }

            22 -> {
                val settings = target as NotificationSettings
                (settings.binding as NotificationSettingsBinding).contentView.visibility = View.VISIBLE
            }

            23 -> {
                val view = target as View
                view.requestFocus()
            }

            24 -> {
                val callback = target as Z.i_2
                // The callback receives a null result.
                callback.onResult(null)
            }

            25 -> {
                val executor = target as d.i_2
                val pendingRunnable = executor.b
                if (pendingRunnable != null) {
                    // The stored runnable is cleared only after run returns; if run throws, it
                    // stays stored.
                    pendingRunnable.run()
                    executor.b = null
                }
            }

            26 -> {
                d.m_2.a(target as d.m_2)
            }

            27 -> {
                val fragment = target as ContentFragment
                fragment.refreshContent()
            }

            28 -> {
                val caller = target as e0.g_2
                // The launch failure is reported to the caller as a GetCredentialUnknownException.
                caller.e().a(
                    GetCredentialUnknownException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.")
                )
            }

            else -> {
                // Every other kind reports a CreateCredentialUnknownException through
                // controller.e.
                val controller = target as f0.a_2
                val caller = controller.e
                caller.a(
                    CreateCredentialUnknownException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.")
                )
            }
        }
    }
}
