package app.notification

import android.util.Log
import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmList
import io.realm.Sort
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * Realm-модель уведомления с вложенным списком точек [TaskPoint].
 *
 * По [stID] уведомление ищется в Realm, в том числе при мерже в [mergeNotification].
 */
open class Notification() : io.realm.RealmObject() {

    /** ID уведомления; по нему ищется запись в Realm. */
    @PrimaryKey
    @SerializedName("st_ID")
    var stID: Int = 0 // уникальный идентификатор уведомления в реалм объекте

    /** Тип push-уведомления. */
    @SerializedName("typePush")
    var pushType: Int = 0 // тип уведомления

    /** Подзаголовок уведомления. */
    @SerializedName("body")
    var body: String  = ""  //подзаголовок

    /** Список точек с состояниями задания. */
    @SerializedName("body_data")
    var bodyData: RealmList<TaskPoint>  = RealmList()

    /** Краткая строка для отображения в списке. */
    @SerializedName("title")
    var title: String  = ""  // короткий заголовок для отображение в списке

    /** Флаг подтверждения уведомления. */
    @SerializedName("confirmed")
    var confirmed: Boolean  = false // подтверждение уведомления

    /** Флаг мягкого удаления; при `true` и пустом [bodyData] запись удаляется физически. */
    @SerializedName("IsDeleted")
    var isDeleted: Boolean  = false // флаг удаления уведомления

    /** Время создания/последнего обновления записи в Realm. */
    @SerializedName("created")
    var created: Date  = Date(System.currentTimeMillis())

    /**
     * Each method gets its own instance from Realm.getDefaultInstance() and ends by calling
     * close() under the isClosed check, so callers pass only IDs or notifications.
     */
    companion object {
        /**
         * Мержит входящее [notification] в Realm по [stID].
         *
         * Если объекта нет — сохраняет его. Если есть — копирует `isDeleted`, `created` и `confirmed`,
         * удаляет точки, которых нет в [notification], и добавляет новые.
         */
        fun mergeNotification(notification: Notification) {
            // Открываем реалм
            val realm = Realm.getDefaultInstance()
            // Ищем рилмОбжект  с заданным айдишником
            val mayBeRealmInstance =
                realm.where(Notification::class.java)
                    .equalTo("stID", notification.stID).findFirst()
            try {
                // Проверяем найден ли объект
                // если объект найден
                if (mayBeRealmInstance != null) {
                    // Обновляем существующий объект с найденным айдишником
                    val networkObject = realm.copyFromRealm(mayBeRealmInstance)
                    // Копируем флаги и дату из входящего уведомления
                    networkObject.isDeleted = notification.isDeleted
                    // The stored date is replaced by the incoming one on every merge, so `created`
                    // follows the latest incoming notification.
                    networkObject.created = notification.created
                    networkObject.confirmed = notification.confirmed
                    // Обновляем point
                    networkObject.bodyData.removeAll(NotInNotificationPredicate(notification))
                    // Points compare by pointId only, so the removal above plus this loop keeps
                    // stored points that are still sent, with their local state, and appends only
                    // new pointIds. Example: stored {1, 2}, incoming {2, 3} gives {2, 3}, and
                    // point 2 keeps its state.
                    for (point in notification.bodyData) {
                        if (!networkObject.bodyData.contains(point)) {
                            networkObject.bodyData.add(point)
                        }
                    }
                    // Транзакция по сохранению/обновлению data
                    realm.executeTransaction { realmIn: Realm -> persistMergedNotification(networkObject, realmIn) }
                } else {  // если объект не был найден то ....
                    // Транзакция по сохранению data
                    realm.executeTransaction { realmIn: Realm -> persistNewNotification(realm, notification, realmIn) }
                }
            } catch (ex: Exception) {
                // В случае возникновения ошибки создаём сообщение в лог
                Log.e(ex.javaClass.simpleName, ex.toString())
            } finally {
                // По окончанию реалм закрываем
                if (!realm.isClosed) {
                    // Closing sits in finally so the instance is released even when the merge
                    // throws and the error is only logged.
                    realm.close()
                }
            }
        }

        /** Транзакционно сохраняет уведомление. */
        private fun persistNotification(notification: Notification, realmIn: Realm) {
            realmIn.insertOrUpdate(notification)
        }

        /** Транзакционно вставляет новый объект. */
        private fun persistNewNotification(realm: Realm, networkObject: Notification, realmIn: Realm) {
            // Создаём новый реалм объект
            realm.insertOrUpdate(networkObject)
        }

        /** Транзакционно сохраняет уже смерженный объект. */
        private fun persistMergedNotification(networkObject: Notification, realmIn: Realm) {
            // Сохраняем объект
            realmIn.insertOrUpdate(networkObject)
        }

        /** Локально помечает уведомление удалённым; физически удаляет, если точек не осталось. */
        fun markDeleted(id : Int) {
            // Открываем реалм
            val realm = Realm.getDefaultInstance()
            // The query is inside try, so a failure while finding the record is logged instead of
            // thrown.
            try {
                // Ищем рилмОбжект  с заданным айдишником
                val mayBeRealmInstance =
                    realm.where(Notification::class.java)
                        .equalTo("stID", id).findFirst()
                // Проверяем найден ли объект
                // если объект найден
                if (mayBeRealmInstance != null) {
                    val mnotification = realm.copyFromRealm(mayBeRealmInstance)
                    // Only points still at state 0 are dropped. Points with any other state, such
                    // as 1 from completeTask, stay on the deleted record.
                    mnotification.bodyData.removeAll(TaskStateZeroPredicate)
                    mnotification.isDeleted = true
                    // Deletion clears confirmation and sets `created` to now, so a kept record
                    // counts as a fresh, unconfirmed change.
                    mnotification.confirmed = false
                    mnotification.created =  Date(System.currentTimeMillis())
                    // Only a record that still has points goes through persistNotification. An
                    // empty one is deleted from Realm.
                    if(mnotification.bodyData.size==0) realm.executeTransaction { mayBeRealmInstance.deleteFromRealm() }
                    else realm.executeTransaction { realmIn: Realm -> persistNotification(mnotification, realmIn) }
                }
            } catch (ex: Exception) {
                // В случае возникновения ошибки создаём сообщение в лог
                Log.e(ex.javaClass.simpleName, ex.toString())
            } finally {
                // По окончанию реалм закрываем
                if (!realm.isClosed) {
                    realm.close()
                }
            }
        }

        /** Возвращает все неподтверждённые уведомления (`confirmed == false`). */
        fun getUnconfirmed(): List<Notification> {
            // Открываем реалм
            val realm = Realm.getDefaultInstance()
            // Ищем рилмОбжект  с заданным значением
            val data = realm.copyFromRealm<Notification>(realm.where(Notification::class.java)
                .equalTo("confirmed",false).findAll())
            // По окончанию реалм закрываем
            if (!realm.isClosed) {
                realm.close()
            }
            return data
        }

        /** Находит недавнее уведомление (последнее по `created`), хранящее точку с [id]. */
        fun findByPointId(id: Int): Notification? {
            val realm = Realm.getDefaultInstance()
            // Stays null when no notification holds the point or the lookup fails.
            var mnotification: Notification? = null
            // Several notifications can hold the same pointId. Sorting by `created` descending
            // with limit 1 picks the most recent one.
            val mayBeRealmInstance  = realm.where(Notification::class.java).
                    equalTo("bodyData.pointId", id)
                .sort("created", Sort.DESCENDING).limit(1L)
                .findFirst()
            try {
                if(mayBeRealmInstance!=null) mnotification = realm.copyFromRealm(mayBeRealmInstance)
            } catch (ex: Exception) {
                // В случае возникновения ошибки создаём сообщение в лог
                Log.e(ex.javaClass.simpleName, ex.toString())
            } finally {
                // По окончанию реалм закрываем
                if (!realm.isClosed) {
                    realm.close()
                }
            }
            return mnotification
        }

        /** Помечает уведомление [id] подтверждённым. */
        fun confirm(id : Int){
            val realm = Realm.getDefaultInstance()
            // An id with no stored notification leaves nothing flagged, since markConfirmed
            // reaches the field through a safe call.
            try {
                realm.executeTransaction { realmIn: Realm -> markConfirmed(id, realmIn) }
            } finally {
                if (!realm.isClosed) {
                    realm.close()
                }
            }
        }

        /** Помечает первую точку с [pointId] внутри уведомления [notificationId] выполненной. */
        fun completeTask(notificationId: Int, pointId: Int) {
            val realm = Realm.getDefaultInstance()
            // Only the first point with pointId changes. A missing notification or point changes
            // nothing.
            try {
                realm.executeTransaction { realmIn -> markTaskCompleted(notificationId, pointId, realmIn) }
            } finally {
                if (!realm.isClosed) realm.close()
            }
        }

        /** Устанавливает `state = 1` у первой точки с [pointId] в уведомлении [id]. */
        private fun markTaskCompleted(id: Int, pointId: Int, realmIn: Realm) {
            // Находим  рилмОбжект  с заданным айдишником
            val notification = realmIn.where(Notification::class.java).
            equalTo("stID", id).findFirst()
            // Находим задачу с заданным ID
            val task = notification?.bodyData?.firstOrNull { it.pointId == pointId }
            // Обновляем состояние задачи
            task?.state = 1
            // Сохраняем обновление
            notification?.let { realmIn.copyToRealmOrUpdate(it) }
        }

        /** Транзакционно ставит `confirmed = true` для уведомления [id]. */
        private fun markConfirmed(id:Int, realmIn: Realm) {
            // Находим  рилмОбжект  с заданным айдишником
            val notification = realmIn.where(Notification::class.java).
            equalTo("stID", id).findFirst()
            notification?.confirmed = true
            // Сохраняем обновление
            notification?.let { realmIn.copyToRealmOrUpdate(it) }
        }
    }

}
