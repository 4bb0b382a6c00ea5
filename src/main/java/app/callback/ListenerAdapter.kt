package app.callback

import android.os.Bundle
import android.support.v4.media.session.a_2
import android.util.Log

import app.account.SignedInAccount
import app.auth.AuthStateManager
import app.components.ComponentContainer
import app.config.ActivationResult
import app.config.FetchedConfigs
import app.credentials.HiddenActivityCallback
import app.credentials.ProviderSuccessCallback
import app.diary.DiaryFragment
import app.dispatch.SubscriberTask
import app.events.EventHelper
import app.factories.InstanceFactory
import app.functions.SuccessHandler
import app.googlefit.GoogleFitAuth
import app.handlers.TaskOutcomeHandler
import app.intake.tasks.ValueCallbackHandler
import app.linking.LinkingViewModel
import app.notifications.NotificationsEnabledChecker
import app.pages.ActionPage
import app.remoteconfig.RemoteConfigManager
import app.requests.FitnessRequest
import app.resources.Resource
import app.results.ResultCallback
import app.rollouts.RolloutsState
import app.signin.SignInViewModel
import app.state.TaskState
import app.subscribers.RolloutsSubscriber
import app.ui.ActionListener
import app.work.WorkScheduler

import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.abt.AbtException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException

import java.util.concurrent.Executor

import okhttp3.Call
import okhttp3.EventListener

import org.json.JSONException

// Shared callback whose behaviour is selected by [kind]; [target] is the object it forwards to.
@Suppress("UNCHECKED_CAST")
class ListenerAdapter(val target: Any?, val kind: Int) : OnFailureListener, OnSuccessListener<Any?>,
    ActionListener, OnCompleteListener<Any?>, Continuation<Any?, Any?>, EventListener.Factory, ResultCallback<Any?>, InstanceFactory<Any?>, SuccessContinuation<Any?, Any?> {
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

    /**
     * The container is ignored, and the same target instance is returned on every call.
     */
    override fun provide(container: ComponentContainer): Any? {
        return target
    }

    /**
     * Every call gets this one shared listener, not a new one.
     */
    override fun create(call: Call): EventListener {
        return target as EventListener
    }

    override fun onSuccess(result: Any?) {
        when(kind) {
            1 -> {
                (target as ProviderSuccessCallback).invoke(result)
            }
            // Kinds 2 to 5 all forward the result in the same way.
            2, 3, 4, 5 -> {
                (target as HiddenActivityCallback).invoke(result)
            }

            6 -> {
                (target as SuccessHandler).invoke(result)
            }
            else -> {
                // Any kind not matched above is handled exactly like kind 6.
                val hp = target as SuccessHandler
                hp.invoke(result)
            }
        }

    }

    override fun onFailure(exception: Exception) {
        when(kind) {
            0 -> {
                val msg = Resource.forFailure(exception)

                (target as OperationViewModel).setResult(msg)
            }
            7 -> {
                // Only invalid-user or invalid-credential failures sign out of Google Fit. All
                // other failures are ignored.
                if (exception is FirebaseAuthInvalidUserException
                    || exception is FirebaseAuthInvalidCredentialsException) {
                    GoogleFitAuth.getClient((target as AuthMethodPickerActivity).application).signOut()
                }
            }
            13 -> {
                val msg = Resource.forFailure(exception)

                (target as LinkingViewModel).setResult(msg)
            }
            else -> {
                val pref = target as SignInViewModel
                // A collision goes to onUserCollision and posts no failure result.
                when (exception) {
                    is FirebaseAuthUserCollisionException -> {
                        val collisionException = exception
                        pref.onUserCollision(collisionException.b)
                    }
                    else -> {

                        val msg = Resource.forFailure(exception)
                        pref.setResult(msg)
                    }
                }
            }
        }
    }

    override fun onAction() {
        (target as ActionPage).performAction()
    }

    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            10 -> {
                val activationTask = task
                val calling = target as TaskState
                // The outcome is stored before inProgress is cleared, so it is already set once
                // inProgress reads false.
                calling.succeeded.set(activationTask.isSuccessful)
                calling.inProgress.set(false)
                calling.succeeded.get()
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
                    val sync = target as TaskOutcomeHandler
                    sync.onFailed()
                }
                val sync = target as TaskOutcomeHandler
                sync.onFinished()
            }
            // Kind 16 calls exactly one of onFailed or onFinished.
            16 -> {
                if(!task.isSuccessful) {
                    val sync = target as TaskOutcomeHandler
                    sync.onFailed()
                } else {
                    val sync = target as TaskOutcomeHandler
                    sync.onFinished()
                }
            }
            else -> {
                // Any kind other than 10, 12, 15 and 16 lands here, so the target must be an
                // InitialSyncActivity.
                val initialSync = target as InitialSyncActivity
                a_2.b(initialSync.userId).i(ValueCallbackHandler(initialSync, 11))
            }
        }

    }

    /**
     * The incoming result is ignored, and the target is returned as an already completed task.
     */
    override fun then(result: Any?): Task<Any?> {
        return Tasks.forResult(target as ActivationResult)
    }

    override fun then(task: Task<Any?>): Any? {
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
            else -> {
                // Returns true whenever the fetch task succeeded, even when configs are null or
                // the ABT or rollout updates fail.
                val configFetchHandler = target as RemoteConfigManager
                var isSuccess = false
                if (task.isSuccessful) {
                    val configContainer = configFetchHandler.cache

                    // The pending task is reset under the container's lock. Clearing storage
                    // afterwards happens outside that lock.
                    synchronized(configContainer) {
                        configContainer.pendingTask = Tasks.forResult(null)
                    }
                    configContainer.storage.clear()

                    val fetchedConfigs = task.result as FetchedConfigs?
                    if (fetchedConfigs != null) {
                        val experiments = fetchedConfigs.experiments
                        // Handle ABT updates.
                        val experimentUpdater = configFetchHandler.experimentUpdater
                        // Without an updater, ABT experiments are left unchanged.
                        if (experimentUpdater != null) {
                            // Parse and ABT errors are only logged, so rollouts are still
                            // published afterwards.
                            try {
                                experimentUpdater.replaceExperiments(RemoteConfigManager.parseExperiments(experiments))
                            } catch (e: JSONException) {
                                Log.e("FirebaseRemoteConfig", "Could not parse ABT experiments from the JSON response.", e)
                            } catch (e: AbtException) {
                                Log.w("FirebaseRemoteConfig", "Could not update ABT experiments.", e)
                            }
                        }
                        // Publish the rollouts state to subscribers.
                        val rolloutsStateSubscriptionsHandler = configFetchHandler.rolloutsHandler
                        // A parse failure skips every subscriber. It is logged, and the fetch
                        // still counts as a success.
                        try {
                            val updatedRolloutsState: RolloutsState =
                                (rolloutsStateSubscriptionsHandler.parser as EventHelper)
                                    .parseRolloutsState(fetchedConfigs)
                            // Each subscriber is notified through the handler's executor rather
                            // than inline here.
                            for (subscriber in rolloutsStateSubscriptionsHandler.subscribers as Set<RolloutsSubscriber>) {
                                (rolloutsStateSubscriptionsHandler.executor as Executor)
                                    .execute(SubscriberTask(subscriber, updatedRolloutsState, 0))
                            }
                        } catch (e: FirebaseRemoteConfigException) {
                            Log.w(
                                "FirebaseRemoteConfig",
                                "Exception publishing RolloutsState to subscribers. " +
                                        "Continuing to listen for changes.",
                                e,
                            )
                        }
                    } else {
                        Log.e("FirebaseRemoteConfig", "Activated configs written to disk are null.")
                    }
                    isSuccess = true
                }
                return isSuccess
            }
        }
    }

}
