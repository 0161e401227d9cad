/*
 * Holds a driver record in Realm, keyed by driver ID, with JSON names taken from the
 * SerializedName keys. Only the name and the first sub-name have getters. The companion either
 * empties the table or fetches one driver by ID, and each call opens its own default Realm
 * instance and closes it before returning.
 */
package app.records

import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.kotlin.where

open class DriverRecord : RealmObject(){
    @PrimaryKey
    @SerializedName("_Driver_Id")
    private var driverId: Int = 0
    @SerializedName("_Driver_SubName2")
    private var _Driver_SubName2: String = ""
    @SerializedName("_Driver_Firm")
    private var _Driver_Firm: String = ""
    @SerializedName("_Driver_SubName1")
    private var _Driver_SubName1: String = ""
    @SerializedName("Ver")
    private var Ver: String = ""
    @SerializedName("LicenceNo")
    private var LicenceNo: String = ""
    @SerializedName("_Driver_Name")
    private var _Driver_Name: String = ""
    @SerializedName("card_ID")
    private var card_ID: String = ""

    fun getDriverNameKey(): String = _Driver_Name
    fun getSubName1Key(): String = _Driver_SubName1

    companion object {
        fun clearAll() {
            val realm = Realm.getDefaultInstance()
            try {

                // All driver rows are deleted in one transaction. If it fails, the transaction is
                // cancelled and the exception is only printed.
                realm.executeTransaction { realm.delete(DriverRecord::class.java) }
            }
            catch (ex: Exception){
                ex.printStackTrace()
            }
            finally {
                if (!realm.isClosed) {
                    realm.close()
                }
            }
        }
        fun findByDriverId(driverId: Int): DriverRecord? {
            var rec: DriverRecord?
            var realm = Realm.getDefaultInstance()
            rec = realm.where<DriverRecord>().equalTo("driverId", driverId).findFirst()
            if (rec != null) {
                // A managed object stops being valid once the Realm is closed below, so a detached
                // copy is returned instead. When no driver has this ID, null passes straight
                // through.
                rec = realm.copyFromRealm(rec)
            }
            if (!realm.isClosed) {
                realm.close()
            }
            return rec
        }
    }
}
