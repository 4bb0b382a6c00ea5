package app.intake.tasks

import android.app.job.JobParameters
import android.graphics.Typeface
import android.os.Process
import android.os.StrictMode
import android.util.Log
import androidx.credentials.exceptions.ClearCredentialUnknownException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialUnknownException
import auth.AuthToken
import backhandling.BackAwareActivity
import backhandling.BackPressDispatcher
import com.zalrano.hydrocoach.ui.NavigationActivity
import com.zalrano.hydrocoach.ui.intake.IntakeActivity
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import crash.ErrorReporter
import crash.SettingsSyncRunner
import credentials.CreationResult
import credentials.CredentialCallback
import credentials.CredentialResponse
import creation.CredentialRequestHandler
import delivery.DeliveryContext
import delivery.DeliveryRuntime
import dispatch.TaskDispatcher
import executors.SerialRunner
import fonts.FontCallback
import futures.ResultFuture
import holders.DataHolder
import inject.ValueProvider
import items.ItemListener
import launch.WorkLauncher
import listeners.StateListener
import metadata.EventMetadata
import metadata.MetadataWriter
import metadata.TextLimits
import navigation.NavigationCallback
import priority.DeliveryPriority
import processing.CompletionListener
import processing.WorkProcessor
import processing.WorkToken
import providers.DeferredProvider
import providers.LazySet
import reports.ReportQueue
import resume.ResumableTask
import retrieval.CredentialProvider
import app.runnables.SwitchRunnable
import threads.CompletableResult
import threads.ThreadSettings
import tokens.Observer
import tracking.StateTracker
import work.JobKey
import work.WorkRunner
import workers.WorkerSet
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicMarkableReference
import kotlin.jvm.internal.Ref

/**
 * Runs one of several small tasks, selected by [taskType], using [handler] and [message].
 */
class TaskRunnable(
    val taskType: Int,
    val handler: Any?,
    val message: Any?
) :
    Runnable {
    /**
     * The task type is fixed at 3, so running this persists the throwable as a non-fatal event.
     */
    constructor(keySet: ErrorReporter, filter: Throwable?) : this(
        3,
        keySet,
        filter
    ) {
        val visited =
            Collections.emptyMap<String, Boolean>()
    }

    /** Tells every registered listener that the given job finished. */
    private fun notifyListeners() {
        val processor = handler as WorkProcessor
        val key = message as JobKey
        // Listeners are walked while holding the processor's lock.
        synchronized(processor.lock) {
            for (listener in processor.listeners as ArrayList<CompletionListener>) {
                listener.onExecuted(key, false)
            }
        }
    }

    /** Hands the provider to the waiting handler; allowed only once. */
    private fun provideDeferred() {
        val deferred = handler as DeferredProvider
        val provider = message as ValueProvider
        // A second call finds the delegate already set and throws before the pending handler is
        // touched.
        if (deferred.delegate !== DeferredProvider.EMPTY) {
            throw IllegalStateException("provide() can be called only once.")
        }
        // The handler is taken and cleared in the same locked step that sets the delegate. Its
        // callback then runs after the lock is released.
        val pendingHandler = synchronized(deferred) {
            val current = deferred.handler
            deferred.handler = null
            deferred.delegate = provider
            current
        }
        pendingHandler.onAvailable(provider)
    }

    /** Queues the provider until values exist, otherwise adds its value directly. */
    private fun addProvider() {
        val lazySet = handler as LazySet
        val provider = message as ValueProvider
        synchronized(lazySet) {
            // A null value set means values are not yet available, so the provider is queued.
            // Otherwise its value is fetched and added at once, under the same lock.
            if (lazySet.values == null) {
                lazySet.providers.add(provider)
            } else {
                lazySet.values.add(provider.get())
            }
        }
    }

    /**
     * Every branch casts handler and message to its own types, so a mismatched pair fails with
     * ClassCastException only when run. Any type outside 0 to 26 takes the Callable branch.
     */
    override fun run() {
        when (taskType) {
            0 -> IntakeActivity.handleEntry(
                (handler as TimeoutTask).position as IntakeActivity,
                message as com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize,
                0L
            )
            1 -> (handler as SettingsSyncRunner).setValue(message as String, false)
            2 -> {
                val dataCollectionArbiter = (handler as ErrorReporter).syncRunner.store
                // The value compared and stored is the limited text, not the raw message. A null
                // result counts as unchanged only when the stored reference is also null.
                val limit = TextLimits.limit(1024, message as String?)
                val atomicMarkableReference =
                    dataCollectionArbiter.marker as AtomicMarkableReference<String?>
                // Only a changed value is stored and written out.
                synchronized(atomicMarkableReference) {
                    if ((if (limit == null)
                            atomicMarkableReference.reference == null
                        else limit == atomicMarkableReference.reference)
                    ) {
                        // Returning here leaves run without submitting a write.
                        return
                    } else {
                        // The value and its mark change together under the reference's own atomic
                        // set.
                        atomicMarkableReference.set(limit, true)
                    }
                }
                (dataCollectionArbiter.workers as WorkerSet).worker.submit(
                    SwitchRunnable(
                        dataCollectionArbiter,
                        1
                    )
                )
            }

            3 -> {
                val crashlyticsCore = (handler as ErrorReporter).syncRunner
                val thread = Thread.currentThread()
                val currentTimeMillis = System.currentTimeMillis()
                val sessionController = crashlyticsCore.exceptionHandler
                // Nothing is persisted while the exception handler reports that it is handling.
                if (sessionController == null || !sessionController.handling.get()) {
                    // Milliseconds become whole seconds, e.g. 12345678 becomes 12345.
                    val timestampSeconds = currentTimeMillis / 1000
                    val sessionId = crashlyticsCore.currentSessionId()
                    // Without an open session the event is dropped, with only a warning logged.
                    if (sessionId != null) {
                        val eventMetadata = EventMetadata(
                            sessionId,
                            timestampSeconds,
                            Collections.EMPTY_MAP
                        )
                        val crashlyticsReportDataCapture = crashlyticsCore.eventPersister
                        val logMessage = "Persisting non-fatal event for session " + sessionId
                        // Level 2 is Log.VERBOSE, so the message is built but only logged when
                        // verbose logging is enabled.
                        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                            Log.v("FirebaseCrashlytics", logMessage, null)
                        }
                        crashlyticsReportDataCapture.persistEvent(
                            message as Throwable,
                            thread,
                            "error",
                            eventMetadata,
                            false
                        )
                    } else {
                        Log.w(
                            "FirebaseCrashlytics",
                            "Tried to write a non-fatal exception while no session was open.",
                            null
                        )
                    }
                }
            }

            4 -> {
                val holder = handler as DataHolder
                (holder.target as MetadataWriter).write(
                    holder.key as String,
                    message as List<Any?>
                )
            }

            // Passing false to jobFinished tells the scheduler not to reschedule this job.
            5 -> {
                JobInfoSchedulerService.a
                (handler as JobInfoSchedulerService).jobFinished(
                    message as JobParameters,
                    false
                )
            }

            6 -> (handler as ResumableTask).resumeOn(
                message as TaskDispatcher,
                Unit
            )

            7 -> (handler as FontCallback).onFontRetrieved(message as Typeface)
            8 -> {
                val command = handler as Runnable
                val executor = message as SerialRunner
                // The finally block schedules the next queued command even if this one throws, so
                // the serial queue keeps moving.
                try {
                    command.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            9 -> {
                val call = handler as ReportQueue
                // Upload exceptions are swallowed so that the latch is still counted down and the
                // waiting thread is released.
                try {
                    val transport = call.transport
                    val taskEvent = DeliveryPriority.HIGHEST
                    val context = (transport.context as DeliveryContext).withPriority(taskEvent)
                    DeliveryRuntime.getInstance().uploader.upload(context, 1)
                } catch (ignored: Exception) {
                }
                (message as CountDownLatch).countDown()
            }

            10 -> (handler as Observer).onToken((message as AuthToken).token)
            11 -> notifyListeners()
            12 -> ((handler as WorkLauncher).target as WorkRunner).stop(message as WorkToken, 3)
            // Only the message text is carried over; the original exception's type and cause are
            // not passed on.
            13 -> (handler as CredentialCallback).onError(
                ClearCredentialUnknownException(
                    (message as Exception).message
                )
            )

            14 -> (handler as BackAwareActivity).addObserverForBackInvoker(message as BackPressDispatcher)
            15 -> (handler as CredentialCallback).onError(message)
            16 -> (handler as CredentialProvider).resultCallback()
                .onResult(message as CredentialResponse)

            17 -> (handler as CredentialProvider).resultCallback()
                .onError((message as Ref.ObjectRef<*>).element)

            18 -> (handler as CredentialProvider).resultCallback()
                .onError(message as GetCredentialUnknownException)

            19 -> {
                val requestHandler = handler as CredentialRequestHandler
                val exception = message as CreateCredentialException
                val callback = requestHandler.callback
                callback.onError(exception)
            }

            20 -> {
                val requestHandler = handler as CredentialRequestHandler
                val result = message as CreationResult
                val callback = requestHandler.callback
                callback.onResult(result)
            }

            21 -> {
                // Elements are cast one by one. A non-listener element throws after earlier
                // listeners were already notified. The current state is read again for each
                // listener.
                for (listener in handler as List<*>) {
                    listener as StateListener
                    listener.onStateChanged((message as StateTracker).currentState)
                }
            }

            // This is the same as type 8, but here the runnable sits in message and the executor
            // in handler.
            22 -> {
                val command = message as Runnable
                val executor = handler as SerialRunner
                try {
                    command.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            23 -> NavigationActivity.onFriendRequest(
                (handler as NavigationCallback).parent.activity as NavigationActivity,
                message as String
            )
            24 -> provideDeferred()
            25 -> addProvider()
            26 -> {
                val threadSettings = handler as ThreadSettings
                // The priority and policy are applied to the calling thread before the runnable
                // runs, and they are not restored afterwards. A null policy leaves the thread's
                // policy as it is.
                Process.setThreadPriority(threadSettings.priority)
                threadSettings.threadPolicy?.let { StrictMode.setThreadPolicy(it) }
                (message as Runnable).run()
            }
            else -> {
                // The Callable's result completes the future. Any Exception fails it instead,
                // while an Error escapes run.
                val task = handler as Callable<*>
                val future: ResultFuture = (message as ItemListener).future as CompletableResult
                try {
                    future.complete(task.call())
                } catch (e: Exception) {
                    future.fail(e)
                }
            }
        }
    }
}
