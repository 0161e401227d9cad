/*
 * Realm model for a check request sent as JSON, carrying device, document guid, dates, an object
 * id and a list of result records. Companion extensions store a request in one transaction, load
 * every stored request as detached copies, and delete a stored request together with its results
 * by document guid. Each operation opens the default Realm and closes it when finished.
 */
package app.realm.model

import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import ua.lorlatec.mox.core.preference.GlobalPreference

open class CheckObjectRequest : RealmObject() {
    /**
     * The default is read from the global preference each time an instance is constructed.
     */
    @SerializedName("DeviceID") var deviceId: String = GlobalPreference.deviceId
    @SerializedName("Doc_Guid") var docGuid: String = ""
    @SerializedName("StartDate") var startDate: String = ""
    @SerializedName("EndDate") var endDate: String = ""
    @SerializedName("Obj_ID") var objId: Int = 0
    @SerializedName("CheckObjectResults") var checkObjectResults: RealmList<CheckObjectResult> = RealmList()

    companion object {
        fun CheckObjectRequest.save() {
            Realm.getDefaultInstance().use {
                // insert writes the object without returning a managed copy, so this instance
                // stays unmanaged.
                it.executeTransaction { t ->
                    t.insert(this@save)
                }
            }
        }

        fun getAll(): MutableList<CheckObjectRequest> = mutableListOf<CheckObjectRequest>().apply {
            Realm.getDefaultInstance().use {
                // copyFromRealm detaches the results, so the list stays usable after use closes
                // the Realm.
                it.copyFromRealm(it.where(CheckObjectRequest::class.java).findAll()).let { res -> addAll(res) }
            }
        }

        fun CheckObjectRequest.delete() {
            // The safe call means nothing is deleted when the lookup yields null. The nested
            // results go with the request.
            Realm.getDefaultInstance().use {
                // Only the first request matching docGuid is removed, and other requests with the
                // same guid stay. toList snapshots the results first, so deleting them does not
                // walk the live list while it shrinks.
                it.executeTransaction { t ->
                    t.where(CheckObjectRequest::class.java)
                            .equalTo("docGuid", docGuid)
                            .findFirst()
                            ?.also { request -> request.checkObjectResults.toList().forEach { r -> r.deleteFromRealm() } }
                            ?.deleteFromRealm()
                }
            }
        }
    }
}
