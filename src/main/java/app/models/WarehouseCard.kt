/*
 * Keeps warehouse card records in the default Realm so they can be stored for later, listed and
 * removed, with Gson names for their JSON form and default version and software name values.
 * saveForLatter inserts the receiver, findAll returns detached copies of every row, and
 * removeFromSaved deletes the rows that match the receiver's wh_ID, cardID and dateR. No primary
 * key is declared, so repeated saves add duplicate rows, and one removal clears all of them.
 */
package app.models

import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject

open class WarehouseCard : RealmObject() {

    @SerializedName("dev_ID")
    var devId: String = ""

    @SerializedName("wh_ID")
    var wh_ID: Int = 0;

    @SerializedName("emp_ID")
    var employeeId: Int = 0;

    @SerializedName("card_ID")
    var cardID: String = ""

    @SerializedName("DateR")
    var dateR: String = "0001-01-01T02:00:00"

    @SerializedName("Ver")
    var version: String = "1.9.8";

    @SerializedName("SoftName")
    var softName: String = "MX";

    /**
     * Prints devId under the label DeviceID and leaves out version and softName.
     */
    override fun toString(): String {
        return "DeviceID=$devId\n" +
                "wh_ID=$wh_ID\n" +
                "emp_ID=$employeeId\n" +
                "card_ID=$cardID\n" +
                "DateR=$dateR"
    }

    companion object {

        /**
         * copyToRealm stores a managed copy, and the receiver itself stays unmanaged and can be
         * reused.
         */
        fun WarehouseCard.saveForLatter() {

            Realm.getDefaultInstance().use {
                it.run {
                    executeTransaction {
                        it.copyToRealm(this@saveForLatter)
                    }
                }
            }
        }

        /**
         * Returns detached copies, so the list stays readable after the Realm closes; it is empty
         * when no cards are stored.
         */
        fun findAll(): List<WarehouseCard> {
            var list = arrayListOf<WarehouseCard>()
            Realm.getDefaultInstance().use {
                it.run {
                    var result = it.where(WarehouseCard::class.java).findAll();
                    list.addAll(it.copyFromRealm(result))
                }
            }
            return list
        }

        /**
         * employeeId and devId are not matched, so cards that differ only in those fields are
         * deleted together. dateR must equal the stored string exactly.
         */
        fun WarehouseCard.removeFromSaved() {
            Realm.getDefaultInstance().use {
                it.run {
                    executeTransaction {
                        it.where(WarehouseCard::class.java)
                                .equalTo("wh_ID", this@removeFromSaved.wh_ID)
                                .equalTo("cardID", this@removeFromSaved.cardID)
                                .equalTo("dateR", this@removeFromSaved.dateR).findAll().deleteAllFromRealm()
                    }
                }
            }
        }


    }

}
