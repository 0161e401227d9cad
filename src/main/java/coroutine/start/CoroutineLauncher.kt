/*
 * Starts coroutines through their intercepted continuation with cancellable resumption, either
 * from a continuation that already exists or by creating one from a suspend lambda and its
 * argument. Both paths run inside runSafely, so an exception thrown while starting is first
 * delivered to the completion as a failure and then rethrown to the caller.
 */
@file:OptIn(InternalCoroutinesApi::class)

package coroutine.start

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith

public fun Continuation<Unit>.startCoroutineCancellable(completion: Continuation<*>): Unit =
        runSafely(completion) {
            intercepted().resumeCancellableWith(Result.success(Unit))
        }

/**
 * Starts the coroutine in a cancellable way.
 */
public fun <R, T> (suspend (R) -> T).startCoroutineCancellable(
        r: R,
        completion: Continuation<T>,
        onCancellation: ((cause: Throwable) -> Unit)? = null,
): Unit =
        runSafely(completion) {
            // createCoroutineUnintercepted builds the coroutine without running it; intercepted
            // wraps it with the context's dispatcher, and onCancellation is handed to the
            // cancellable resume.
            createCoroutineUnintercepted(r, completion).intercepted()
                .resumeCancellableWith(Result.success(Unit), onCancellation)
        }

private inline fun runSafely(completion: Continuation<*>, block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        resumeFailureAndRethrow(completion, e)
    }
}

// Reports the failure to the completion and then rethrows it to the caller
private fun resumeFailureAndRethrow(completion: Continuation<*>, e: Throwable) {
    // The completion receives the failure before the rethrow, so it learns of the error even if
    // the caller catches it.
    completion.resumeWith(Result.failure(e))
    throw e
}
