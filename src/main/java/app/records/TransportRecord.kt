/*
 * Holds one transport event, linking a driver to an object with its stamp number, device, time,
 * position and tag, mapped from JSON keys by Gson into Realm. The only helper empties the whole
 * table inside one transaction.
 */
package app.records

import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject

open class TransportRecord : RealmObject() {
    @SerializedName("Driver_ID")
    var driverId: Int = 0
    @SerializedName("Object_ID")
    var objectId: Int = 0
    @SerializedName("ObjectType")
    var objectType: String = ""
    @SerializedName("StampNo")
    var stampNo: String = ""
    @SerializedName("DeviceID")
    var deviceId: String = ""
    @SerializedName("DateR")
    var dateR: String = ""
    @SerializedName("Lon")
    var lon: Double = 0.0
    @SerializedName("Latt")
    var latt: Double = 0.0
    /**
     * Defaults to false here, while Stamp.state defaults to true.
     */
    @SerializedName("State")
    var state: Boolean = false
    @SerializedName("Transport_Tag")
    var transportTag: String = ""

    companion object {
        private fun clearRealm(r: Realm, db: Realm) {
            r.delete(TransportRecord::class.java)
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
                // executeTransaction has committed or cancelled before this point, so the instance
                // is normally closed here.
                if (!realm.isInTransaction) {
                    realm.close()
                }
            }
        }
    }
}
