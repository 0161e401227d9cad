/*
 * Keeps a nullable slot array and a count, starting at null and zero, which only subclasses can
 * read through protected getters.
 */
package coroutine.internal

internal abstract class SlotPool<S : PoolSlot<*>?>() {
    private var slots: kotlin.Array<S>? = null
    private var count = 0
    protected fun getSlots() = slots
    protected fun getCount() = count
}
