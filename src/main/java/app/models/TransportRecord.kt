/*
 * Stores transport records in the default Realm and uses the sync field to track which ones have
 * been sent. Records are added with saveForLatter, and unsent returns detached copies of the rows
 * whose sync is 0. After a copy has been sent, markSent finds the stored rows equal to it and sets
 * their sync to 1, while removeFromSaved deletes such rows instead. Both go through matching, so
 * they act on every row that is equal in all fifteen compared fields. Each call opens its own
 * Realm and closes it.
 */
package app.models

import ua.lorlatec.mox.core.api.adapters.DateAdapter
import ua.lorlatec.mox.core.preference.GlobalPreference
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import java.util.Date

open class TransportRecord : RealmObject() {

    @SerializedName("Driver_ID")
    var driverId: Int = 0

    @SerializedName("ObjectType")
    var objectType: String = ""

    @SerializedName("Driver_Tag")
    var driverTag: String = ""

    @SerializedName("Object_ID")
    var objectId: Int = 0

    @SerializedName("StampNo")
    var stampNo: String = ""

    @SerializedName("State")
    var state: Int = 0

    @SerializedName("DeviceID")
    var deviceId: String? = GlobalPreference.deviceId

    /**
     * Gson reads and writes this date through DateAdapter. Realm stores it as a Date, and matching
     * compares it for exact equality.
     */
    @JsonAdapter(DateAdapter::class)
    @SerializedName("DateR")
    var dateR: Date = Date()

    @SerializedName("Transport_Tag")
    var transportTag: String = ""

    @SerializedName("Lon")
    var lon: Double = 0.0

    @SerializedName("Latt")
    var latt: Double = 0.0

    @SerializedName("TranName")
    var tranName: String = ""

    @SerializedName("TranStateNum")
    var tranStateNum: String = ""

    @SerializedName("TranInvNum")
    var tranInvNum: String = ""

    @SerializedName("TranOrg")
    var tranOrg: String = ""

    @SerializedName("DriverName")
    var driverName: String = ""

    /**
     * unsent and markSent treat 0 as not yet sent and 1 as sent; new records start at 0.
     */
    @SerializedName("Sync")
    var sync: Int = 0

    companion object {

        fun getAll(): List<TransportRecord> {
            val saved = arrayListOf<TransportRecord>()
            val realm = Realm.getDefaultInstance()

            realm.use {
                val results = it.where(TransportRecord::class.java)
                val list = results.findAll()
                val copied = it.copyFromRealm(list)
                saved.addAll(copied)
            }

            return saved
        }

        /**
         * Rows not yet sent (sync 0), as unmanaged copies.
         */
        fun unsent(): List<TransportRecord> = Realm.getDefaultInstance().use {
            // The query and the copy both run before use closes the Realm, so callers get plain
            // objects they can keep or send afterwards.
            it.copyFromRealm(it.where(TransportRecord::class.java).equalTo("sync", 0).findAll())
        }

        /**
         * Sets sync to 1 on the stored rows that match record, as deleteMatching matches them; the
         * rows are kept.
         */
        fun markSent(record: TransportRecord) {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction { matching(record, it).forEach { row -> row.sync = 1 } }
            }
        }

        fun TransportRecord.removeFromSaved() {
            val realm = Realm.getDefaultInstance()

            realm.use {
                it.executeTransaction {
                    deleteMatching(this, it)
                }
            }
        }

        private fun deleteMatching(transport: TransportRecord, realm: Realm) {
            matching(transport, realm).forEach {
                it.deleteFromRealm()
            }
        }

        /**
         * deviceId and sync are left out of the comparison, so a copy taken from unsent still
         * finds its row after markSent has changed sync. lon, latt and dateR must match exactly: a
         * row with lon 30.5 is not found from a copy whose lon is 30.50001. The returned results
         * are live and stay valid only while the given Realm is open, which is why both callers
         * use them inside their transaction.
         */
        private fun matching(transport: TransportRecord, realm: Realm): RealmResults<TransportRecord> {
            val results = realm.where(TransportRecord::class.java)
            return results.equalTo("driverId", transport.driverId)
                    .equalTo("objectType", transport.objectType)
                    .equalTo("driverTag", transport.driverTag)
                    .equalTo("objectId", transport.objectId)
                    .equalTo("stampNo", transport.stampNo)
                    .equalTo("state", transport.state)
                    .equalTo("dateR", transport.dateR)
                    .equalTo("transportTag", transport.transportTag)
                    .equalTo("lon", transport.lon)
                    .equalTo("latt", transport.latt)
                    .equalTo("tranName", transport.tranName)
                    .equalTo("tranStateNum", transport.tranStateNum)
                    .equalTo("tranInvNum", transport.tranInvNum)
                    .equalTo("tranOrg", transport.tranOrg)
                    .equalTo("driverName", transport.driverName)
                    .findAll()
        }

        fun TransportRecord.saveForLatter() {
            val realm = Realm.getDefaultInstance()

            realm.use {
                it.executeTransaction {
                    insertRecord(this, it)
                }
            }
        }

        private fun insertRecord(transport: TransportRecord, realm: Realm) {
            realm.insert(transport)
        }

    }

}
