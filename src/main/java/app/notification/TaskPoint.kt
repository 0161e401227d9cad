package app.notification

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

/**
 * Точка интереса внутри [Notification]: идентификатор ([pointId] = `point_ID`),
 * тип задания ([taskState]) и состояние выполнения ([state]).
 *
 * `equals` основан только на [pointId].
 */
open class TaskPoint() : RealmObject() {

    /** Идентификатор точки интереса на сервере (`point_ID`). */
    @SerializedName("point_ID")
    var pointId: Int = 0 // ID Point : Int

    /** Тип задания на точке. */
    @SerializedName("TaskState")
    var taskState: Int = 0 //TaskState

    /** Локальное состояние выполнения; [Notification.completeTask] ставит 1. */
    @SerializedName("state")
    var state: Int = 0

    /**
     * Runs on every construction, so a new point starts with taskState 1 while state stays 0.
     */
    init {
        // Присваиваем начальные значения объекту
        taskState = 1
    }

    /** Сравнение только по [pointId]. */
    override fun equals(other: Any?): Boolean {
        val otherPoint = other as TaskPoint
        // Equality ignores taskState and state, so contains treats two points with the same
        // pointId as one.
        return otherPoint.pointId == pointId
    }

    override fun hashCode(): Int {
        var result = pointId
        result = 31 * result + taskState
        result = 31 * result + state
        return result
    }
}
