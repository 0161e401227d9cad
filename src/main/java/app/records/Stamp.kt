/*
 * Records one stamp made at a point, with card ids, device and manager, as a Realm object mapped
 * from JSON by Gson. The companion can wipe every stamp or fetch the first one for a point as a
 * detached copy.
 */
package app.records

import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject

open class Stamp : RealmObject() {
    @SerializedName("point_ID")
    var pointId: Int = 0 // Номер точки
    @SerializedName("PointCard_ID")
    var pointCardId: String = "" // ID карты точки
    @SerializedName("StampNo")
    var stampNo: String = "" // Номер отметки
    @SerializedName("DeviceID")
    var deviceId: String = "" // ID устройства
    @SerializedName("State")
    var state: Boolean = true // Состояние
    @SerializedName("DateR")
    var dateR: String = "" // Дата
    @SerializedName("ManagerCard_ID")
    var managerCardId: String = "" // ID карты сотрудника
    @SerializedName("Manager_ID")
    var managerId: Int = 0 // ID сотрудника
    @SerializedName("dev_ID")
    var devId: String = ""

    val formattedDate: String
        get() = dateR.replace("T"," ")

    companion object {
        private fun clearRealm(r: Realm, db: Realm) {
            r.delete(Stamp::class.java)
        }

        fun deleteAll() {
            val realm = Realm.getDefaultInstance()
            try {
                realm.executeTransaction {
                    // executeTransaction passes its own Realm in as db, but the delete runs
                    // through the first argument, the outer instance.
                    r -> clearRealm(realm, r)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (!realm.isInTransaction) {
                    realm.close()
                }
            }
        }

        fun findByPointId(pointId: Int): Stamp? {
            // use closes this instance even when the query throws, unlike the other helpers, which
            // close only when no transaction is open.
            Realm.getDefaultInstance().use { realm ->
                val item = realm.where(Stamp::class.java).equalTo("pointId", pointId).findFirst()
                return if (item != null) {
                    realm.copyFromRealm(item)
                } else {
                    null
                }
            }
        }
    }
}
