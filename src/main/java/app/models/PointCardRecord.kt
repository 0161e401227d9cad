/*
 * Stores point card records in the default Realm so they can be kept on the device and read back
 * later, with the Gson names giving each field its JSON key. saveForLatter inserts a row inside a
 * transaction, getAll returns detached copies of every stored row, and removeFromSaved deletes
 * stored rows by pointId. Each call opens its own Realm and closes it through use.
 */
package app.models

import ua.lorlatec.mox.core.preference.GlobalPreference
import app.util.DeviceUtils
import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject
import java.util.Date

open class PointCardRecord : RealmObject() {

    @SerializedName("PointCard_ID")
    var pointCardId: String = ""

    /**
     * Set from the preference when the object is constructed, and not read again when the row is
     * saved.
     */
    @SerializedName("DeviceID")
    var deviceId: String = GlobalPreference.deviceId

    @SerializedName("Point_ID")
    var pointId: Int = 0

    @SerializedName("DateR")
    var dateR: String = DeviceUtils.formatIso8601(Date())

    companion object {

        fun getAll(): List<PointCardRecord> {
            val saved = arrayListOf<PointCardRecord>()
            val realm = Realm.getDefaultInstance()

            realm.use {
                val results = it.where(PointCardRecord::class.java)
                val list = results.findAll()
                // Copies are taken before use closes the Realm, since managed rows cannot be read
                // after it is closed.
                val copied = it.copyFromRealm(list)
                saved.addAll(copied)
            }

            return saved
        }


        // Deletes every stored row whose pointId equals this one, even if its card id or date
        // differ.
        fun PointCardRecord.removeFromSaved() {
            val realm = Realm.getDefaultInstance()

            realm.use {
                it.executeTransaction {
                    deleteMatching(this, it)
                }
            }
        }

        private fun deleteMatching(pointCard: PointCardRecord, realm: Realm) {
            val results = realm.where(PointCardRecord::class.java)
            val list = results.equalTo("pointId", pointCard.pointId)
                    .findAll()

            list.forEach {
                it.deleteFromRealm()
            }
        }

        fun PointCardRecord.saveForLatter() {
            val realm = Realm.getDefaultInstance()

            realm.use {
                it.executeTransaction {
                    insertRecord(this, it)
                }
            }
        }

        private fun insertRecord(pointCard: PointCardRecord, realm: Realm) {
            realm.insert(pointCard)
        }

    }

}
