/*
 * Keeps transport card records in the default Realm so they can be listed and removed later, with
 * Gson names for their JSON form and default version and software name values. saveForLatter
 * inserts the receiver, findAll returns detached copies of every row, and removeFromSaved deletes
 * the rows that match the receiver's transportId, transportType, dateR and cardID. No primary key
 * is declared, so saving an equal card twice stores two rows, and removeFromSaved then deletes
 * both.
 */
package app.models

import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject

open class TransportCard : RealmObject() {

    @SerializedName("dev_ID")
    var devId: String = ""

    @SerializedName("Object_ID")
    var transportId: Int = 0;

    @SerializedName("ObjectType")
    var transportType: String = "";

    @SerializedName("DeviceID")
    var deviceId: String = ""

    /**
     * removeFromSaved matches this exact string, so a card must keep the same dateR between saving
     * and removing.
     */
    @SerializedName("DateR")
    var dateR: String = "0001-01-01T02:00:00"

    @SerializedName("card_ID")
    var cardID: String = ""

    @SerializedName("Ver")
    var version: String = "1.9.8";

    @SerializedName("SoftName")
    var softName: String = "MX";


    companion object {

        /**
         * copyToRealm stores a managed copy, and the receiver itself stays unmanaged.
         */
        fun TransportCard.saveForLatter() {

            Realm.getDefaultInstance().use {
                it.run {
                    executeTransaction {
                        it.copyToRealm(this@saveForLatter)
                    }
                }
            }
        }

        fun findAll(): List<TransportCard> {
            var list = arrayListOf<TransportCard>()
            Realm.getDefaultInstance().use {
                it.run {
                    var result = it.where(TransportCard::class.java).findAll();
                    list.addAll(it.copyFromRealm(result))
                }
            }
            return list
        }

        /**
         * devId, deviceId, version and softName are not matched, so cards that differ only in
         * those fields are deleted together.
         */
        fun TransportCard.removeFromSaved() {
            Realm.getDefaultInstance().use {
                it.run {
                    executeTransaction {
                        it.where(TransportCard::class.java)
                                .equalTo("transportId", this@removeFromSaved.transportId)
                                .equalTo("transportType", this@removeFromSaved.transportType)
                                .equalTo("dateR", this@removeFromSaved.dateR)
                                .equalTo("cardID", this@removeFromSaved.cardID).findAll().deleteAllFromRealm()
                    }
                }
            }
        }


    }

}
