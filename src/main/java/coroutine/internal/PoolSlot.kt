/*
 * Declares an empty abstract base class for slots, generic in F, which bounds the slot type that
 * SlotPool stores.
 */
package coroutine.internal

internal abstract class PoolSlot<F>
