package app.coroutines

import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Base for four-argument function references; passes arity 4 and a null owner, name and signature
 * up.
 */
abstract class FunctionReference4 protected constructor() :
    FunctionReferenceImpl(4, null, null, null, 0),
    Function4<Any?, Any?, Any?, Any?, Any?> {
    companion object {
        const val ZERO = 0
    }
}
