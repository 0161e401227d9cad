/*
 * Holds one shared empty array of continuations, exposed as a plain static field through JvmField.
 */
package coroutine.internal

import kotlin.coroutines.Continuation

@JvmField
internal val EMPTY = emptyArray<Continuation<*>>()
