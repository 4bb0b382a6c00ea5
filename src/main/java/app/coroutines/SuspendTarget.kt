package app.coroutines

import kotlin.coroutines.Continuation

/**
 * The owner of a suspend state machine that StateMachineContinuation re-enters on resumption.
 */
interface SuspendTarget {
    fun execute(input: Any?, continuation: Continuation<Any?>): Any?
}
