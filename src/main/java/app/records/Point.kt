/*
 * Describes a point with coordinates, location names and a list of managers, stored in Realm and
 * mapped from JSON keys by Gson. findByPointId returns a detached copy, so the result outlives the
 * Realm instance it came from.
 */
package app.records

import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import app.filterlist.Titled

open class Point : RealmObject(), Titled {
    @SerializedName("point_ID")
    var pointId: Int = 0 // Номер точки
    @SerializedName("VillageRelative")
    var villageRelative: String = ""
    @SerializedName("Village")
    var village: String = ""
    @SerializedName("Managers")
    var managers: RealmList<FarmWorker> = RealmList() // Менеджеры [FarmWorker]
    @SerializedName("latitude")
    var latitude: Double = 0.0 // Широта
    @SerializedName("longitude")
    var longitude: Double = 0.0 // Долгота
    @SerializedName("PointDescr")
    var pointDescr: String = "" // Описание точки
    @SerializedName("Region")
    var region: String = "" // Регион
    @SerializedName("District")
    var district: String = "" // Район
    @SerializedName("TotalStamps")
    var totalStamps: Int = 0 // Общее количество отметок
    @SerializedName("card_ID")
    var cardId: String = "" // ID карты

    override fun getTitle(): String {
        return pointDescr
    }

    companion object {
        fun findByPointId(pointId: Int): Point? {
            val realm = Realm.getDefaultInstance()
            // If several points share the id, only the first match is returned; no match gives
            // null.
            val item = realm.where(Point::class.java).equalTo("pointId", pointId).findFirst()
            val res = if (item != null) {
                realm.copyFromRealm(item)
            } else {
                null
            }
            if (!realm.isInTransaction) {
                realm.close()
            }
            return res
        }
    }
}
