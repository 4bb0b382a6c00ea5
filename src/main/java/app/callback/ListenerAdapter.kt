package app.callback

import android.os.Bundle
import android.support.v4.media.session.a_2

import app.account.SignedInAccount
import app.auth.AuthStateManager
import app.diary.DiaryFragment
import app.intake.tasks.ValueCallbackHandler
import app.notifications.NotificationsEnabledChecker
import app.pages.ActionPage
import app.requests.FitnessRequest
import app.results.ResultCallback
import app.ui.ActionListener
import app.work.WorkScheduler
import app.wrapper.TaggedValue

import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth

import com.zalrano.hydrocoach.share.startup.RemoteTagsHolder

/**
 * Shared task callback whose behaviour is selected by [kind]; [target] is the object it forwards
 * to: 10 the remote-config fetch of the RemoteTagsHolder (RemoteTagsInitializer), 15 and 16 the
 * team writes of a TaggedValue owner (ValueCallbackHandler 6 and 8), 18 the licence-check holder
 * of a LicensedActivity (only its target is read), 12 an AuthStateManager that moves to the
 * current FirebaseAuth, any other kind (14) the "i"-flag write of an InitialSyncActivity. As a
 * result callback its target is a DiaryFragment, as an action listener an ActionPage, and as the
 * continuation of kind 11 it runs a FitnessRequest for the signed-in account.
 */
@Suppress("UNCHECKED_CAST")
class ListenerAdapter<T>(@JvmField val target: Any?, @JvmField val kind: Int) : OnCompleteListener<T>,
    ActionListener, Continuation<T, Any?>, ResultCallback<Any?> {
    /**
     * Every kind takes this path, so the target must be a DiaryFragment.
     */
    override fun onResult(result: Any?) {
        when(kind) {
            else -> {
                // A fragment with no context is not attached, so nothing gets scheduled.
                val context = (target as DiaryFragment).context ?: return
                if(!NotificationsEnabledChecker(context).isEnabled()) return
                val updateBundle = Bundle()
                updateBundle.putBoolean("SCHEDULE_DRINK_REMINDER", true)
                updateBundle.putBoolean("SCHEDULE_PERMA_DATA_UPDATE", true)
                updateBundle.putBoolean("UPDATE_PERMA_NOTIFICATION", true)
                updateBundle.putBoolean("UPDATE_ALL_WIDGETS", true)
                WorkScheduler.enqueue(context, updateBundle, AuthStateManager.current())
            }
        }

    }

    override fun onAction() {
        (target as ActionPage).performAction()
    }

    override fun onComplete(task: Task<T>) {
        when (kind) {
            10 -> {
                val calling = target as RemoteTagsHolder
                // The outcome is stored before started is cleared, so it is already set once
                // started reads false.
                calling.fetched.set(task.isSuccessful)
                calling.started.set(false)
            }
            12 -> {
                val adapter = target as AuthStateManager
                val fAuth = adapter.auth
                // The old instance is handled before the field is overwritten, because after that
                // it can no longer be reached from here.
                fAuth?.d(adapter)
                adapter.auth = FirebaseAuth.getInstance()
                adapter.auth?.a(adapter)
            }
            // Kind 15 always ends with onFinished. When the task failed, onFailed runs first.
            15 -> {
                if(!task.isSuccessful) {
                    val sync = target as TaggedValue
                    sync.onFailed()
                }
                val sync = target as TaggedValue
                sync.onFinished()
            }
            // Kind 16 calls exactly one of onFailed or onFinished.
            16 -> {
                if(!task.isSuccessful) {
                    val sync = target as TaggedValue
                    sync.onFailed()
                } else {
                    val sync = target as TaggedValue
                    sync.onFinished()
                }
            }
            else -> {
                // Any kind other than 10, 12, 15 and 16 lands here, so the target must be an
                // InitialSyncActivity.
                val initialSync = target as InitialSyncActivity
                a_2.b(initialSync.currentUser).i(ValueCallbackHandler(initialSync, 11))
            }
        }

    }

    override fun then(task: Task<T>): Any? {
        when(kind) {
            11 -> {
                // A failed task is returned as is, which passes its failure on instead of building
                // a request.
                if(!task.isSuccessful) {
                    return task
                } else {
                    val googleAccount = task.result as SignedInAccount
                    val fitnessOptions = googleAccount.fitnessOptions
                    return fitnessOptions.request(target as FitnessRequest)
                }
            }
            else -> return task
        }
    }

}
