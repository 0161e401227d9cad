/*
 * Holds an employee record in Realm, keyed by emp_ID and tied to a farm through farmID. The
 * companion clears all employees, looks one up by ID, or lists the employees of a farm. It returns
 * detached copies, so results stay usable after each call closes its Realm instance.
 */
package app.records

import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import app.filterlist.Titled

open class Employee : RealmObject(), Titled {
    @PrimaryKey
    @SerializedName("emp_ID")
    private var empID: Int = 0
    fun getEmpIDKey() = empID
    @SerializedName("Descr")
    private var descr: String = ""
    fun getDescrKey() = descr
    @SerializedName("PhoneNo")
    private var phoneNo: String = ""
    fun getPhoneNoKey() = phoneNo

    @SerializedName("farm_ID")
    private var farmID: Int = 0

    /**
     * The phone number goes on a second line only when one is set. For example, descr "Gate" with
     * phone "123" gives "Gate\n123", and with an empty phone just "Gate".
     */
    override fun getTitle(): String = descr + if (phoneNo.isEmpty()) "" else "\n" + phoneNo;

    companion object {
        fun clearAll() {
            val realm = Realm.getDefaultInstance()
            try {
                realm.executeTransaction {
                    realm.delete(Employee::class.java)
                }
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
        fun findByEmployeeId(id: Int) : Employee? {
            var emp: Employee? = null
            var realm = Realm.getDefaultInstance()
            val mem = realm.where(Employee::class.java).equalTo("empID", id).findFirst()
            if (mem != null) {
                emp = realm.copyFromRealm(mem)
            }
            if (!realm.isClosed) {
                realm.close()
            }
            return emp
        }
        fun listByFarmId(farmId: Int): List<Employee> {
            val realm = Realm.getDefaultInstance()
            val rec = realm.where(Employee::class.java)
                .equalTo("farmID", farmId).findAll()
            // No match gives an empty list, not null. The copy is taken before close because the
            // query results are tied to the open Realm.
            val data = realm.copyFromRealm(rec)
            if (!realm.isClosed) {
                realm.close()
            }
            return data
        }
    }
}
