/*
 * A Runnable that picks one action by the integer kind and runs it against a single untyped
 * target, so one class can be posted to handlers, executors or timers for many screens and sync
 * steps. It keeps no state of its own: every branch reads and writes fields of the target or of
 * objects reached through it, and most branches hand off at once to a static handler or a method
 * of that object. Posting the same instance twice repeats the action, so any guard against running
 * twice sits in the target's own checks.
 */
package app.runnables

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import binding.NotificationSettingsBinding
import callbacks.SwitchCallback
import com.zalrano.hydrocoach.ui.pro.ProDiscountActivity
import com.zalrano.hydrocoach.ui.reminder.DrinkReminderPopupActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.GetTokenResult
import app.runtime.AppConfig
import app.runtime.IntakeTracker
import app.tornezo.TorneZo
import executor.TaskExecutor
import app.intake.FriendListAdapter
import input.InputDialogFragment
import notifications.NotificationSettings
import partner.PartnerSendState
import app.periphery.UpdaterCallback
import app.reminder.RecaptchaTokenRequest
import partner.connection.DelayedPost
import partner.connection.SyncCompleteHandler
import partner.connection.SyncSession
import app.team.MainThreadTimerTask
import app.team.TeamFragment
import screens.ContentFragment
import java.util.ArrayList

/**
 * Runs one of many actions chosen by kind: 0 the ProDiscountActivity animation, 3 the drink
 * reminder popup refresh, 5 a partner send state's write on its executor, 6 and 7 the team tab's
 * load timeouts (MainThreadTimerTask owner: TeamFragment / FriendListAdapter), 8 the keyboard of
 * an InputDialogFragment, 9 the partner-sync result to the SyncSession's DataCallback, 10-13 the
 * SyncSession timers (DelayedPost), 14 the TorneZo worker, 15 the periphery update
 * (RecaptchaTokenRequest), 22 the content of NotificationSettings, 23 focus a View, 27 a
 * ContentFragment's refresh. Target must be the type that branch casts to, or run
 * throws ClassCastException.
 */
class SwitchRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any kind not listed does nothing.
        when (kind) {
            0 -> {
                val activity = target as ProDiscountActivity
                // A finishing activity is left alone, so no animators start on views that are
                // being torn down.
                if (activity.isFinishing) {
                    return
                }
                activity.updateViews()
                // The old percent animator is cancelled before it is replaced, so two animators
                // never write the shown percent at once.
                activity.percentAnimator?.cancel()
                val discountInfo = activity.discount
                if (discountInfo != null) {
                    // Counts up from zero to the discount, e.g. 30 animates 0, 1, … 30 over 1000
                    // ms, slowing near the end; with no discount the percent is not animated at
                    // all.
                    val percentValueAnimator = ValueAnimator.ofInt(0, discountInfo.percent)
                    activity.percentAnimator = percentValueAnimator
                    percentValueAnimator.interpolator = DecelerateInterpolator(1.0f)
                    activity.percentAnimator.setDuration(1000L)
                    activity.percentAnimator.addUpdateListener(SwitchUpdateListener(activity, 2))
                    activity.percentAnimator.start()
                }
                // These are the colors the gradient ends on; each side is animated only when its
                // current color differs from its target.
                val endColor = ProDiscountActivity.GRADIENT_START_COLOR
                val endColor2 = ProDiscountActivity.GRADIENT_END_COLOR
                val decoratedColorAnimators = ArrayList<Animator>()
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
                // If both gradient colors already match their targets the list is empty and no
                // AnimatorSet is created.
                if (decoratedColorAnimators.size > 0) {
                    var animatorSet = AnimatorSet()
                    // The listener gets both target colors, end color first and start color
                    // second, and the two color animators run together for 2000 ms.
                    animatorSet.addListener(SwitchAnimatorListener(activity, endColor2, endColor, 0))
                    animatorSet.playTogether(decoratedColorAnimators)
                    animatorSet.setDuration(2000L)
                    animatorSet.start()
                }
            }

            3 -> {
                val popupActivity = target as DrinkReminderPopupActivity
                if (popupActivity.isFinishing) {
                    return
                }
                // Without a ready config the popup is not refreshed; the check comes after the
                // finishing check, so neither case touches the views.
                if (!AppConfig.isReady()) {
                    return
                }
                popupActivity.updatePopup()
            }

            5 -> {
                val partnerSendState = target as PartnerSendState
                // The write runs as a callback of kind 19 on the state's own executor instead of
                // on the thread that ran this runnable.
                val handler = SwitchCallback(partnerSendState, 19)
                (partnerSendState.executor as TaskExecutor).execute(handler)
            }

            6 -> {
                val fragment = (target as MainThreadTimerTask).owner as TeamFragment
                TeamFragment.loadTeam(fragment)
            }

            7 -> {
                val adapter = (target as MainThreadTimerTask).owner as FriendListAdapter
                // Clearing the flag before notifying lets the redrawn list show its rows instead
                // of the loading state.
                adapter.loading = false
                adapter.notifyDataSetChanged()
            }

            8 -> {
                val view = (target as InputDialogFragment).inputView
                // The keyboard is shown only when the input view exists and has a context;
                // otherwise nothing happens.
                if (view == null || view.context == null) {
                    return
                }
                // If the system service is missing, imm is null and the call is skipped.
                val imm = view.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }

            9 -> {
                val session = target as SyncSession
                val clientBundle = session.state
                // Results go out only when both the session state and its callback are set; either
                // one missing drops them silently.
                if (clientBundle != null) {
                    val listener = clientBundle.callback
                    if (listener != null) {
                        // The partner ids of the run (the keys of its connections) are copied, so
                        // later changes to the map don't alter the list handed out.
                        val result = ArrayList<Any?>(clientBundle.options.keys)
                        // The callback gets the run's tag, the copied partner ids and the ids that
                        // were synced.
                        listener.onSyncResult(
                            clientBundle.tag,
                            result,
                            clientBundle.syncedIds
                        )
                    }
                }
            }

            10 -> {
                // Kinds 10, 11 and 13 only pass the timer's session to a static handler on
                // SyncSession.
                SyncSession.handleRetry((target as DelayedPost).manager)
            }

            11 -> {
                SyncSession.handleTimeout((target as DelayedPost).manager)
            }

            12 -> {
                val session = (target as DelayedPost).manager
                // Pending work is cancelled first, and a new token is asked for only while the
                // session has not been stopped.
                session.cancelPending()
                if (!session.stopped) {
                    val user = session.state.user
                    // With false, Firebase returns the cached ID token unless it has expired;
                    // completion goes to a SyncCompleteHandler of kind 4 for this session.
                    user.getIdToken(false)
                        .addOnCompleteListener(SyncCompleteHandler(session, 4) as OnCompleteListener<GetTokenResult>)
                }
            }

            13 -> {
                SyncSession.handleFinish((target as DelayedPost).manager)
            }

            14 -> {
                val crud = target as TorneZo
                val context = crud.context
                val store = crud.store
                val partners = crud.partners
                // The intent is handled with the worker's own context, store and partners before
                // the worker is aborted with true.
                TorneZo.handleIntent(context, crud.intent, store, partners)
                crud.abort(true)
            }

            15 -> {
                val request = target as RecaptchaTokenRequest
                // Each field is cast to the type the handler expects, so a field of another type
                // throws here before release runs.
                RecaptchaTokenRequest.handleUpdateBundle(
                    request.appContext as Context,
                    request.auth as Bundle,
                    request.taskSource as IntakeTracker
                )
                // After release, the pending callback is finished once and then cleared, so a
                // later run of this request finds no callback to finish again.
                request.release()
                val tokenCallback = request.callback as UpdaterCallback?
                if (tokenCallback != null) {
                    tokenCallback.finishPendingResult()
                }
                request.callback = null
            }

            22 -> {
                val settings = target as NotificationSettings
                (settings.binding as NotificationSettingsBinding).contentView.visibility = View.VISIBLE
            }

            23 -> {
                val view = target as View
                // The view is asked to take focus; the request can be refused, and its result is
                // not checked.
                view.requestFocus()
            }

            27 -> {
                val fragment = target as ContentFragment
                fragment.refreshContent()
            }

            else -> {
            }
        }
    }
}
