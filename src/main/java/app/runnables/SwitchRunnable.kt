package app.runnables

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.zalrano.hydrocoach.ui.pro.ProDiscountActivity
import com.zalrano.hydrocoach.ui.reminder.DrinkReminderPopupActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import app.runtime.AppConfig
import app.runtime.IntakeTracker
import app.tornezo.TorneZo
import app.intake.FriendListAdapter
import app.periphery.UpdaterCallback
import app.reminder.RecaptchaTokenRequest
import partner.connection.DelayedPost
import partner.connection.SyncCompleteHandler
import partner.connection.SyncSession
import app.team.MainThreadTimerTask
import app.team.TeamFragment
import java.util.ArrayList

/**
 * Runs one of many actions chosen by kind: 0 the ProDiscountActivity animation, 3 the drink
 * reminder popup refresh, 6 and 7 the team tab's load timeouts (MainThreadTimerTask owner:
 * TeamFragment / FriendListAdapter), 9 the partner-sync result to the SyncSession's DataCallback,
 * 10-13 the SyncSession timers (DelayedPost), 14 the TorneZo worker, 15 the periphery update
 * (RecaptchaTokenRequest), 23 focus a View. Target must be the type that branch casts to, or run
 * throws ClassCastException.
 */
class SwitchRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any kind not listed does nothing.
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

            3 -> {
                val popupActivity = target as DrinkReminderPopupActivity
                if (popupActivity.isFinishing) {
                    return
                }
                // The popup is left unchanged while AppConfig is inactive.
                if (!AppConfig.isReady()) {
                    return
                }
                popupActivity.updatePopup()
            }

            6 -> {
                val fragment = (target as MainThreadTimerTask).owner as TeamFragment
                TeamFragment.loadTeam(fragment)
            }

            7 -> {
                val adapter = (target as MainThreadTimerTask).owner as FriendListAdapter
                // The loading flag is cleared before the notify, so rebinding sees the final
                // state.
                adapter.loading = false
                adapter.notifyDataSetChanged()
            }

            9 -> {
                val session = target as SyncSession
                val clientBundle = session.state
                if (clientBundle != null) {
                    val listener = clientBundle.callback
                    if (listener != null) {
                        // The partner ids of the run (the keys of its connections) are copied, so
                        // later changes to the map don't alter the list handed out.
                        val result = ArrayList<Any?>(clientBundle.options.keys)
                        listener.onSyncResult(
                            clientBundle.tag,
                            result,
                            clientBundle.syncedIds
                        )
                    }
                }
            }

            10 -> {
                SyncSession.handleRetry((target as DelayedPost).manager)
            }

            11 -> {
                SyncSession.handleTimeout((target as DelayedPost).manager)
            }

            12 -> {
                val session = (target as DelayedPost).manager
                // Pending work is cancelled even when the session is already stopped.
                session.cancelPending()
                // A stopped session triggers no further auth request.
                if (!session.stopped) {
                    val user = session.state.user
                    FirebaseAuth.getInstance(o5.h_2.f((user as x5.e_2).c))
                        .k(user, false)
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
                val tokenCallback = request.callback as UpdaterCallback?
                if (tokenCallback != null) {
                    tokenCallback.finishPendingResult()
                }
                // The callback is cleared after use, so a repeated run does not notify it again.
                request.callback = null
            }

            23 -> {
                val view = target as View
                view.requestFocus()
            }

            else -> {
            }
        }
    }
}
