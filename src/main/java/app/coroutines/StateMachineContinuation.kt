/*
 * Holds the suspended state of owner's execute call: on resume it stores the result value, sets
 * label's sign bit while keeping its other bits, then re-enters execute with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class StateMachineContinuation(
        val owner: SuspendTarget,
        completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var savedValue: Any? = null

    var result: Any? = null
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        label = label or Int.MIN_VALUE
        return owner.execute(null, this)
    }
}
