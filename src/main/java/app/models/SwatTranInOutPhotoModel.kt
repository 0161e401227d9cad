/*
 * Holds up to three photos for one document as a Realm object that Gson can serialize, with the
 * byte arrays written through ByteArrayAdapter. Each record is keyed by Doc_Guid and tagged with a
 * device id. Equality and hashing compare photo bytes by content. The companion's extensions
 * either save a record or delete every record sharing its Doc_Guid, each in its own transaction on
 * the default Realm.
 */
package app.models

import io.realm.Realm
import io.realm.RealmObject
import java.util.Locale
import java.util.UUID
import ua.lorlatec.mox.core.api.adapters.ByteArrayAdapter
import ua.lorlatec.mox.core.preference.GlobalPreference
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Realm can build the object with no arguments. A new Doc_Guid
 * is a random UUID upper-cased with Locale.ROOT, so the text does not vary with the device locale.
 */
open class SwatTranInOutPhotoModel(
    Doc_Guid: String = UUID.randomUUID().toString().uppercase(Locale.ROOT),
    deviceID: String = GlobalPreference.deviceId,
    photo1: ByteArray = ByteArray(0),
    photo2: ByteArray = ByteArray(0),
    photo3: ByteArray = ByteArray(0)
) : RealmObject() {

    @SerializedName("Doc_Guid")
    var Doc_Guid = Doc_Guid
        get
        set

    @SerializedName("DeviceID")
    var deviceID = deviceID
        get
        set

    @JsonAdapter(ByteArrayAdapter::class)
    @SerializedName("photo1")
    var photo1 = photo1
        get
        set

    @JsonAdapter(ByteArrayAdapter::class)
    @SerializedName("photo2")
    var photo2 = photo2
        get
        set

    @JsonAdapter(ByteArrayAdapter::class)
    @SerializedName("photo3")
    var photo3 = photo3
        get
        set

    /**
     * ByteArray equality is by reference, so contentEquals is needed for two models whose equal
     * bytes sit in separate arrays to compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SwatTranInOutPhotoModel

        if (Doc_Guid != other.Doc_Guid) return false
        if (deviceID != other.deviceID) return false
        if (!photo1.contentEquals(other.photo1)) return false
        if (!photo2.contentEquals(other.photo2)) return false
        if (!photo3.contentEquals(other.photo3)) return false

        return true
    }

    /**
     * Combines the same five fields as equals, with contentHashCode for the arrays, so equal
     * objects always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = Doc_Guid.hashCode()
        result = 31 * result + deviceID.hashCode()
        result = 31 * result + photo1.contentHashCode()
        result = 31 * result + photo2.contentHashCode()
        result = 31 * result + photo3.contentHashCode()
        return result
    }

    companion object {
        private fun insertRecord(swatTran: SwatTranInOutPhotoModel, realm: Realm) {
            realm.insert(swatTran)
        }

        /**
         * Removes every row with this Doc_Guid, whatever its photos or device id.
         */
        private fun deleteByDocGuid(swatTran: SwatTranInOutPhotoModel, realm: Realm) {
            for (photo in realm.where(SwatTranInOutPhotoModel::class.java)
                .equalTo("Doc_Guid", swatTran.Doc_Guid)
                .findAll()) {
                photo.deleteFromRealm()
            }
        }

        /**
         * Inserts a new row without looking for an existing one, so saving the same model twice
         * stores it twice.
         */
        fun SwatTranInOutPhotoModel.saveForLatter() {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction { r -> insertRecord(this, r) }
            }
        }

        fun SwatTranInOutPhotoModel.removeFromSaved() {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction { r -> deleteByDocGuid(this, r) }
            }
        }
    }
}
