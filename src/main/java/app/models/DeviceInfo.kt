/*
 * Stores device and card records in Realm and maps them to JSON through the SerializedName keys.
 * saveForLatter adds a record, removeFromSaved deletes matches and getAll reads every row, each
 * opening the default Realm and closing it through use.
 */
package app.models

import io.realm.Realm
import io.realm.RealmObject
import com.google.gson.annotations.SerializedName

open class DeviceInfo : RealmObject() {

    @SerializedName("emp_ID")
    var empID = 0

    @SerializedName("DeviceID")
    var deviceId = ""

    @SerializedName("DateR")
    var dateR = "0001-01-01T02:00:00"

    @SerializedName("card_ID")
    var cardID = ""

    @SerializedName("Ver")
    var ver = "1.9.8"

    @SerializedName("SoftName")
    var softName = "MX"

    /**
     * Prints one key=value pair per line using the JSON key names, such as DeviceID=abc followed
     * by emp_ID=5.
     */
    override fun toString() = "DeviceID=$deviceId" +
            "\nemp_ID=$empID\ncard_ID=$cardID" +
            "\nDateR=$dateR\nVer=$ver\nSoftName=$softName"

    companion object {

        private fun insertRecord(deviceInfo: DeviceInfo, realm: Realm) {
            realm.insert(deviceInfo)
        }

        private fun deleteMatching(deviceInfo: DeviceInfo, realm: Realm) {
            // Deletes every stored row whose empID, cardID and dateR all equal this object's;
            // deviceId, ver and softName are not compared, so rows that differ only there are
            // removed too.
            realm.where(DeviceInfo::class.java)
                .equalTo("empID", deviceInfo.empID)
                .equalTo("cardID", deviceInfo.cardID)
                .equalTo("dateR", deviceInfo.dateR)
                .findAll().deleteAllFromRealm()
        }

        fun DeviceInfo.saveForLatter() {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction { r -> insertRecord(this, r) }
            }
        }

        fun DeviceInfo.removeFromSaved() {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction { r -> deleteMatching(this, r) }
            }
        }

        fun getAll(): List<DeviceInfo> {
            val deviceList: MutableList<DeviceInfo> = ArrayList()
            Realm.getDefaultInstance().use {
                val query = it.where(DeviceInfo::class.java)
                val rows = query.findAll()
                // copyFromRealm detaches the rows, so the returned list stays readable after use
                // closes the Realm.
                deviceList.addAll(it.copyFromRealm(rows))
            }
            return deviceList
        }
    }
}
