package app.callback

import android.support.v4.media.session.a_2

import app.intake.tasks.ValueCallbackHandler
import app.wrapper.TaggedValue

import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import f2.RemoteTagsHolder

/**
 * Shared task callback whose behaviour is selected by [kind]; [target] is the object it forwards
 * to: 10 the remote-config fetch of the RemoteTagsHolder (RemoteTagsInitializer), 15 and 16 the
 * team writes of a TaggedValue owner (ValueCallbackHandler 6 and 8), 18 the licence-check holder
 * of a LicensedActivity (only its target is read), any other kind (14) the "i"-flag write of an
 * InitialSyncActivity.
 */
class ListenerAdapter<T>(@JvmField val target: Any?, @JvmField val kind: Int) : OnCompleteListener<T> {

    override fun onComplete(task: Task<T>) {
        when (kind) {
            10 -> {
                val calling = target as RemoteTagsHolder
                // The outcome is stored before started is cleared, so it is already set once
                // started reads false.
                calling.fetched.set(task.isSuccessful)
                calling.started.set(false)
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
                // Any kind other than 10, 15 and 16 lands here, so the target must be an
                // InitialSyncActivity.
                val initialSync = target as InitialSyncActivity
                a_2.b(initialSync.currentUser).i(ValueCallbackHandler(initialSync, 11))
            }
        }

    }

}
