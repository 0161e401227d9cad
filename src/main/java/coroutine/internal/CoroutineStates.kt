/*
 * Declares internal marker symbols: NULL is visible module-wide, while UNINITIALIZED and DONE stay
 * private to this file.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine.internal

import kotlinx.coroutines.internal.Symbol

@JvmField
internal val NULL = Symbol("NULL")

private val UNINITIALIZED = Symbol("UNINITIALIZED")

private val DONE = Symbol("DONE")
