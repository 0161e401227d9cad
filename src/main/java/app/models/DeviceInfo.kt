package app.models

import io.realm.Realm
import io.realm.RealmObject
import x6.c_2

open class DeviceInfo : RealmObject() {

    @c_2("emp_ID")
    var empID = 0

    @c_2("DeviceID")
    var deviceId = ""

    @c_2("DateR")
    var dateR = "0001-01-01T02:00:00"

    @c_2("card_ID")
    var cardID = ""

    @c_2("Ver")
    var ver = "1.9.8"

    @c_2("SoftName")
    var softName = "MX"

    override fun toString() = "DeviceID=$deviceId" +
            "\nemp_ID=$empID\ncard_ID=$cardID" +
            "\nDateR=$dateR\nVer=$ver\nSoftName=$softName"

    companion object {

        private fun insertRecord(deviceInfo: DeviceInfo, realm: Realm) {
            realm.B0(deviceInfo)
        }

        /**
         * Rows are matched on empID, cardID and dateR only. deviceId, ver and softName are not
         * part of the match.
         */
        private fun deleteMatching(deviceInfo: DeviceInfo, realm: Realm) {
            realm.where(DeviceInfo::class.java)
                .i("empID", deviceInfo.empID)
                .j("cardID", deviceInfo.cardID)
                .j("dateR", deviceInfo.dateR)
                .m().g()
        }

        fun DeviceInfo.saveForLatter() {
            Realm.getDefaultInstance().use { realm ->
                realm.I0 { r -> insertRecord(this, r) }
            }
        }

        fun DeviceInfo.removeFromSaved() {
            Realm.getDefaultInstance().use { realm ->
                realm.I0 { r -> deleteMatching(this, r) }
            }
        }

        /**
         * copyFromRealm returns detached copies, so the list stays readable after use closes the
         * Realm.
         */
        fun getAll(): List<DeviceInfo> {
            val deviceList: MutableList<DeviceInfo> = ArrayList()
            Realm.getDefaultInstance().use {
                val query = it.where(DeviceInfo::class.java)
                val rows = query.m()
                val managedList = it.copyFromRealm(rows)
                deviceList.addAll(managedList)
            }
            return deviceList
        }
    }
}
