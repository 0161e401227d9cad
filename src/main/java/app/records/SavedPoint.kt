/*
 * Holds a saved point entry in Realm with point, device, date and card values, plus fixed Ver and
 * SoftName values. The save and remove extensions and loadAll each open a default Realm with use,
 * which closes it even when the body throws.
 */
package app.records

import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject
import io.realm.kotlin.where

open class SavedPoint : RealmObject() {
    @SerializedName("point_ID")
    private var pointID = 0

    @SerializedName("DeviceID")
    private var deviceID = ""

    @SerializedName("DateR")
    private var dateR = "0001-01-01T02:00:00"

    @SerializedName("card_ID")
    private var cardID = ""

    var pointIDKey: Int
        get() = pointID
        set(value) {
            pointID = value
        }
    fun setDeviceIdKey(value: String) {
        deviceID = value
    }
    var dateRKey: String
        get() = dateR
        set(value) {
            dateR = value
        }
    var cardIdKey: String
        get() = cardID
        set(value) {
            cardID = value
        }

    @SerializedName("Ver")
    private var Ver = "1.9.8"

    @SerializedName("SoftName")
    private var SoftName = "MX"

    companion object {
        /**
         * This class has no primary key, so each save inserts a new row. Saving the same object
         * twice stores it twice.
         */
        fun SavedPoint.save() {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction {
                    it.copyToRealm(this@save)
                }
            }
        }
        fun loadAll(): MutableList<SavedPoint> {
            val list = mutableListOf<SavedPoint>()
            Realm.getDefaultInstance().use { realm ->
                val results = realm.where<SavedPoint>().findAll()
                // The copies are detached, so the list stays usable after use closes the Realm.
                list.addAll(realm.copyFromRealm(results))
            }
            return list
        }
        fun SavedPoint.remove() {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction {
                    // A row matches only when its point ID, card ID and date all match, and
                    // deviceID is not compared. Every matching row is deleted, duplicates
                    // included.
                    it.where<SavedPoint>().equalTo("pointID", pointIDKey)
                        .equalTo("cardID", cardIdKey).equalTo("dateR", dateRKey)
                        .findAll().deleteAllFromRealm()
                }
            }
        }
    }

}
