/*
 * Selects points whose pointId is absent from the given notification's bodyData.
 */
package app.notification

internal class NotInNotificationPredicate(private val notification: Notification) : (TaskPoint) -> Boolean {
    override fun invoke(point: TaskPoint): Boolean {
        return !notification.bodyData.contains(point)
    }
}
