/*
 * Realm model for a photo tied to a document guid, device and ap_ID, with its bytes serialized
 * through ByteArrayAdapter. Equality and hashing compare array contents, because a ByteArray's own
 * equals compares identity. Companion extensions insert a photo, load all photos as detached
 * copies, and delete every stored photo matching both guid and ap_ID, each opening and closing its
 * own default Realm.
 */
package app.realm.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject
import ua.lorlatec.mox.core.api.adapters.ByteArrayAdapter
import ua.lorlatec.mox.core.preference.GlobalPreference

open class DocumentPhoto : RealmObject() {
    @SerializedName("Doc_Guid")
    var docGuid: String = ""

    @SerializedName("DeviceID")
    var deviceId: String = GlobalPreference.deviceId

    @JsonAdapter(ByteArrayAdapter::class)
    @SerializedName("Photo")
    var photo: ByteArray = ByteArray(0)

    @SerializedName("ap_ID")
    var apId: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, not merely an instance of DocumentPhoto.
        if (javaClass != other?.javaClass) return false

        other as DocumentPhoto

        if (docGuid != other.docGuid) return false
        if (deviceId != other.deviceId) return false
        if (!photo.contentEquals(other.photo)) return false
        if (apId != other.apId) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same four fields as equals, combined by multiplying by 31, so photos that are
        // equal always hash equally.
        var result = docGuid.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + photo.contentHashCode()
        result = 31 * result + apId
        return result
    }

    companion object {
        fun DocumentPhoto.save() {
            Realm.getDefaultInstance().use {
                it.executeTransaction { t ->
                    t.insert(this@save)
                }
            }
        }

        fun getAll(): MutableList<DocumentPhoto> = mutableListOf<DocumentPhoto>().apply {
            Realm.getDefaultInstance().use {
                // Detached copies stay readable after the Realm is closed.
                it.copyFromRealm(it.where(DocumentPhoto::class.java).findAll()).let { res -> addAll(res) }
            }
        }

        fun DocumentPhoto.delete() {
            Realm.getDefaultInstance().use {
                // Unlike the request delete, this removes every match on both docGuid and apId,
                // and an empty result deletes nothing.
                it.executeTransaction { t ->
                    t.where(DocumentPhoto::class.java)
                        .equalTo("docGuid", docGuid)
                        .equalTo("apId", apId)
                        .findAll()
                        .deleteAllFromRealm()
                }
            }
        }
    }
}
