/*
 * Stores transaction records in the default Realm so they can be listed, saved and later deleted.
 * Each companion function opens its own Realm instance and closes it through use, so no instance
 * outlives a call. Reads return detached copies. The two extension functions are declared inside
 * the companion, so callers need the companion in scope.
 */
package app.models

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.kotlin.where

/**
 * Every field has a default value because Realm needs a no-argument constructor to build managed
 * instances.
 */
open class SavedTransaction(): RealmObject() {

    var version: String = "1.9.8"

    var country: String = "MX"

    var items: RealmList<ToolModel> = RealmList()

    var tranId: Int = 0

    var tranType: String = ""

    var driId: Int = 0

    var status: String = ""

    var amount: Double = 0.0

    var total: Double = 0.0

    var state: Int = 0

    var sourceCode: String  = ""

    var label: String = ""

    var remark: String = ""

    var description: String = ""

    var dateR: String = "0001-01-01T02:00:00"

    var cardID: String = ""

    var note: String = ""

    companion object {

        fun getAllSaved(): List<SavedTransaction> {
            val realm = Realm.getDefaultInstance()
            val list = ArrayList<SavedTransaction>()
            realm.use {
                val results = realm.where<SavedTransaction>().findAll()
                // copyFromRealm detaches the results, so the returned objects stay readable after
                // use closes the Realm.
                list.addAll(realm.copyFromRealm(results))
            }
            return list
        }

        // Deletes every stored entry that matches this transaction's key fields.
        fun SavedTransaction.removeFromSaved() {
            var realm = Realm.getDefaultInstance()
            realm.use {
                it.executeTransaction { realm ->
                    realm.where(SavedTransaction::class.java)
                            .equalTo("tranId", this.tranId)
                            .equalTo("tranType", this.tranType)
                            .equalTo("driId", this.driId)
                            .equalTo("state", this.state)
                            .equalTo("cardID", this.cardID)
                            .equalTo("dateR", this.dateR)
                            .findAll().forEach {
                                it.deleteFromRealm()
                            }
                }
            }
        }

        fun SavedTransaction.saveForLatter() {
            var realm = Realm.getDefaultInstance()
            realm.use {
                // The write runs inside executeTransaction because Realm rejects writes outside a
                // transaction; the object passed in stays unmanaged, and a managed copy is stored.
                it.executeTransaction { realm -> realm.copyToRealm(this) }
            }
        }
    }
}
