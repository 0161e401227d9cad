/*
 * Warehouse rows kept in Realm and mapped from JSON by Gson, each tied to a farm through farmId.
 * The companion wipes the table, finds one warehouse by whId, or lists every warehouse of a farm.
 * Each read returns detached copies, so the default Realm can be closed before returning.
 */
package app.records

import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject
import app.filterlist.Titled

open class Warehouse : RealmObject(), Titled {

    @SerializedName("wh_ID")
    var whId : Int = 0
    @SerializedName("Descr")
    var descr: String = ""
    @SerializedName("_1C_ID")
    var oneCId: String = ""
    @SerializedName("wh_Type")
    var whType: String = ""
    @SerializedName("driMol_ID")
    var driMolId: Int = 0
    @SerializedName("mol_ID")
    var molId: String = ""
    /**
     * findAllByFarmId compares against this field to pick a farm's warehouses.
     */
    @SerializedName("farm_ID")
    var farmId: Int = 0

    override fun getTitle(): String {
        return descr
    }

    override fun toString(): String {
        // One key=value pair per line, using the JSON key names; molId is not included.
        return "Descr=$descr\nwh_ID=$whId\n_1C_ID=$oneCId\nwh_Type=$whType\ndriMol_ID=$driMolId\nfarm_ID=$farmId"
    }

    companion object {
        private fun clearRealm(r: Realm, db: Realm) {
            r.delete(Warehouse::class.java)
        }

        fun deleteAll() {
            val realm = Realm.getDefaultInstance()
            try {
                realm.executeTransaction {
                    r -> clearRealm(realm, r)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (!realm.isInTransaction) {
                    realm.close()
                }
            }
        }

        fun findByWhId(itemId: Int): Warehouse? {
            val realm = Realm.getDefaultInstance()
            // Only the first matching whId is used; no match gives null.
            val item = realm.where(Warehouse::class.java).equalTo("whId", itemId).findFirst()
            val res = if (item != null) {
                realm.copyFromRealm(item)
            } else {
                null
            }
            if (!realm.isInTransaction) {
                realm.close()
            }
            return res
        }

        fun findAllByFarmId(farmIdData: Int): List<Warehouse> {
            val realm = Realm.getDefaultInstance()
            // A farm with no warehouses gives an empty list, not null.
            val items = realm.copyFromRealm(
                    realm.where(Warehouse::class.java)
                            .equalTo("farmId", farmIdData)
                            .findAll())
            if (!realm.isInTransaction) {
                realm.close()
            }
            return items
        }
    }
}
