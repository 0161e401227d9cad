/*
 * Matches points still at state 0, which markDeleted strips from bodyData.
 */
package app.notification

internal object TaskStateZeroPredicate : (TaskPoint) -> Boolean {
    override fun invoke(point: TaskPoint): Boolean {
        return point.state == 0
    }
}
