/*
 * Runs suspend blocks at once in the caller's thread, skipping dispatch. startUndispatched hands
 * an immediate value or failure straight to the completion, and a suspended run resumes it later.
 * undispatchedResult instead returns the outcome to its caller, passing it through the
 * ScopeCoroutine's completion so that waiting children and exceptions are handled there.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package coroutine.start

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

public fun <R, T> (suspend R.() -> T).startUndispatched(
    receiver: R, completion: Continuation<T>
) {
    // The probed completion is used both to start the block and to report its result.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        // The block runs in the current thread with the completion's context installed
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            // finally restores the caller's thread context whether the block returns, suspends or
            // throws.
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // An exception thrown before the first suspension goes to the completion instead of
        // propagating to the caller.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // COROUTINE_SUSPENDED means the block will resume the completion itself later; any other value
    // is the finished result.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

public fun <T, R> undispatchedResult(
    cont: ScopeCoroutine<T>,
    receiver: R,
    block: suspend R.() -> T,
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, cont)
    } catch (e: Throwable) {
        // Wrapping the exception lets it pass through makeCompletingOnce like a normal result, so
        // the scope records the failure.
        CompletedExceptionally(e)
    }

    return if (result === COROUTINE_SUSPENDED) {
        COROUTINE_SUSPENDED
    } else {
        val state = cont.makeCompletingOnce(result)
        when {
            // COMPLETING_WAITING_CHILDREN means children are still active, so the caller suspends
            // until they finish.
            state === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
            state is CompletedExceptionally -> {
                // recoverStackTrace attaches the caller's continuation frames to the cause before
                // it is rethrown.
                throw recoverStackTrace(state.cause, cont.uCont)
            }
            else -> state.unboxState()
        }
    }
}
