/*
 * Keeps stamp records in the default Realm for later use, with the Gson names giving each field
 * its JSON key. saveForLatter adds a row inside a transaction, getAll returns detached copies of
 * all rows, and removeFromSaved deletes the rows whose six identifying fields match. Every call
 * opens its own Realm and closes it through use.
 */
package app.models

import ua.lorlatec.mox.core.preference.GlobalPreference
import app.util.DeviceUtils
import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject
import java.util.Date

open class PointStamp : RealmObject() {

    @SerializedName("point_ID")
    var pointId: Int = 0

    @SerializedName("PointCard_ID")
    var pointCardId: String = ""

    @SerializedName("StampNo")
    var stampNo: String = ""

    @SerializedName("DeviceID")
    var deviceId: String? = GlobalPreference.deviceId

    @SerializedName("State")
    var state: Int = 0

    @SerializedName("Manager_ID")
    var managerId: Int = 0

    @SerializedName("DateR")
    var dateR: String? = DeviceUtils.formatIso8601(Date())

    @SerializedName("ManagerCard_ID")
    var managerCardId: String = ""

    /**
     * Initializers run in declaration order, so devId takes the deviceId value at construction,
     * and later changes to deviceId do not reach it.
     */
    @SerializedName("dev_ID")
    var devId: String? = deviceId

    @SerializedName("st_ID")
    var stId: Int? = null

    companion object {

        fun getAll(): List<PointStamp> {
            val saved = arrayListOf<PointStamp>()
            val realm = Realm.getDefaultInstance()

            realm.use {
                val results = it.where(PointStamp::class.java)
                val list = results.findAll()
                val copied = it.copyFromRealm(list)
                saved.addAll(copied)
            }

            return saved
        }


        /**
         * This extension is declared inside the companion, so it is in scope only where the
         * companion's members are, for example through an import of it or inside with(PointStamp).
         */
        fun PointStamp.removeFromSaved() {
            val realm = Realm.getDefaultInstance()

            realm.use {
                it.executeTransaction {
                    deleteMatching(this, it)
                }
            }
        }

        /**
         * deviceId, dateR, devId and stId are not compared, so two stored stamps that differ only
         * in those fields are both removed.
         */
        private fun deleteMatching(pointStamp: PointStamp, realm: Realm) {
            val results = realm.where(PointStamp::class.java)
            val list = results.equalTo("pointId", pointStamp.pointId)
                    .equalTo("pointCardId", pointStamp.pointCardId)
                    .equalTo("stampNo", pointStamp.stampNo)
                    .equalTo("state", pointStamp.state)
                    .equalTo("managerId", pointStamp.managerId)
                    .equalTo("managerCardId", pointStamp.managerCardId)
                    .findAll()

            list.forEach {
                it.deleteFromRealm()
            }
        }

        fun PointStamp.saveForLatter() {
            val realm = Realm.getDefaultInstance()

            realm.use {
                it.executeTransaction {
                    insertRecord(this, it)
                }
            }
        }

        private fun insertRecord(pointStamp: PointStamp, realm: Realm) {
            realm.insert(pointStamp)
        }

    }

}
