/*
 * A coroutine dispatcher that posts work onto a Handler's looper. Its immediate twin skips the
 * post when the caller is already on that looper. Delays use postDelayed, and the pending runnable
 * is removed if the coroutine is cancelled.
 */
package app.mainthread

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlin.coroutines.CoroutineContext

/**
 * Dispatches onto [handler]; the immediate variant runs in place when already on its looper.
 */
internal class MainHandlerContext(
    private val handler: Handler,
    private val invokeImmediately: Boolean = false,
) : MainThreadBase() {

    /**
     * A plain context builds its immediate twin once; the immediate one returns itself.
     */
    override val immediate: MainHandlerContext =
        if (invokeImmediately) this else MainHandlerContext(handler, true)

    /**
     * A plain context always dispatches; the immediate one dispatches only off the handler's
     * looper.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        // resumeUndispatched resumes directly, since the runnable already runs on the handler's
        // thread.
        val block = Runnable { with(continuation) { resumeUndispatched(Unit) } }
        handler.postDelayed(block, timeMillis)
        // Cancellation removes the pending runnable, so a cancelled delay never resumes.
        continuation.invokeOnCancellation { handler.removeCallbacks(block) }
    }
}
