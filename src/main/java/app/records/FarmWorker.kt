/*
 * Holds a farm worker record in Realm, keyed by emp_ID and tied to a farm through farmID. Its
 * title is the description, with the phone number on a second line when one is set.
 */
package app.records

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import app.filterlist.Titled

open class FarmWorker : RealmObject(), Titled {
    @PrimaryKey
    @SerializedName("emp_ID")
    private var empID: Int = 0
    fun getEmpIdKey() = empID
    @SerializedName("Descr")
    private var descr: String = ""
    @SerializedName("PhoneNo")
    private var phoneNo: String = ""

    @SerializedName("farm_ID")
    private var farmID: Int = 0

    override fun getTitle(): String = descr + if (phoneNo.isEmpty()) "" else "\n" + phoneNo;

    companion object {

    }
}
