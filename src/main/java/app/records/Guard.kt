/*
 * Holds a guard's device ID, description and employee ID. There is no primary key, so identical
 * rows can coexist.
 */
package app.records

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Guard : RealmObject() {
    @SerializedName("DeviceID")
    private var deviceID: String = ""
    fun getDeviceIdKey() = deviceID
    @SerializedName("GuardDescr")
    private var guardDescr: String = ""

    @SerializedName("emp_ID")
    private var empID: Int = 0

}
