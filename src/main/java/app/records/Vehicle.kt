/*
 * Vehicle rows kept in Realm, mapped from JSON by Gson, and shown in lists through the Titled
 * title. The companion clears the table, lists all vehicles ordered by name, or looks one up by id
 * alone or by id and type. Every read opens the default Realm, copies the matches out with
 * copyFromRealm and closes it, so callers work only with detached objects.
 */
package app.records

import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject
import app.filterlist.Titled

open class Vehicle : RealmObject(), Titled {

    @SerializedName("Tran_ID")
    var tranId : Int = 0
    @SerializedName("TranType")
    var tranType: String = ""
    @SerializedName("StateNumber")
    var stateNumber: String = ""
    @SerializedName("card_ID")
    var cardId: String = ""
    @SerializedName("Brand")
    var brand: String = ""
    @SerializedName("TranName")
    var tranName: String = ""
    @SerializedName("InvNumber")
    var invNumber: String = ""
    @SerializedName("FarmName")
    var farmName: String = ""
    /**
     * Long, unlike the other Int ids, so values past the Int range fit.
     */
    @SerializedName("Wialon_ID")
    var wialonId: Long = 0

    override fun getTitle(): String {
        // A tranId of -1 gets only the name; any other id gives three lines built from tranName,
        // stateNumber and invNumber, e.g. "Марка: X\nГос. №: A1\nИнв. №: 7".
        return if (tranId != -1) {
            "Марка: $tranName\nГос. №: $stateNumber\nИнв. №: $invNumber"
        } else {
            "$tranName"
        }
    }

    companion object {
        private fun clearRealm(r: Realm, db: Realm) {
            r.delete(Vehicle::class.java)
        }

        fun deleteAll() {
            val realm = Realm.getDefaultInstance()
            try {
                realm.executeTransaction {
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

        fun getAll(): List<Vehicle> {
            val realm = Realm.getDefaultInstance()
            val realmData = realm
                    .copyFromRealm(realm.where(Vehicle::class.java).findAll().sort("tranName"))
            if (!realm.isInTransaction) {
                realm.close()
            }
            return realmData
        }

        fun findByTranId(itemId: Int): Vehicle? {
            val realm = Realm.getDefaultInstance()
            // Only the first match is copied; no match gives null.
            val item = realm.where(Vehicle::class.java).equalTo("tranId", itemId).findFirst()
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

        fun findByTranIdAndType(itemId: Int, type: String): Vehicle? {
            val realm = Realm.getDefaultInstance()
            val item = realm.where(Vehicle::class.java)
                    .equalTo("tranId", itemId)
                    .equalTo("tranType", type.trim())
                    .findFirst()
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
