/*
 * Keeps farm rows in Realm, filled from JSON whose keys Gson maps through SerializedName; the
 * companion either wipes the whole table or reads it back as detached copies. Each helper opens
 * the default Realm and closes it before returning, so the results stay usable after that close.
 */
package app.records

import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject
import app.filterlist.Titled
import app.util.DeviceUtils

open class Farm : RealmObject(), Titled {

    @SerializedName("farm_ID")
    var farmId : Int = 0
    @SerializedName("Descr")
    var descr: String = ""

    override fun getTitle(): String {
        return descr
    }

    companion object {
        private fun clearRealm(r: Realm, db: Realm) {
            r.delete(Farm::class.java)
        }

        fun deleteAll() {
            val realm = Realm.getDefaultInstance()
            // Any exception from the delete is printed and swallowed, so callers cannot tell a
            // failed clear from a successful one.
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

        val all: ArrayList<Farm>
            get() {
                val realm = Realm.getDefaultInstance()
                val realmData = realm.copyFromRealm(realm.where(Farm::class.java).findAll())
                val items = DeviceUtils.toArrayList(realmData)
                if (!realm.isInTransaction) {
                    realm.close()
                }
                return items
            }
    }

}
