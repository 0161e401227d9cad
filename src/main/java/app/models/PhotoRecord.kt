/*
 * Stores photos in the default Realm as rows grouped by parentId, each holding its file path, a
 * type tag, a state number and JPEG bytes made from that file. Each companion function opens the
 * default Realm, runs one query or transaction and closes it again. Reads return detached copies
 * so callers can keep using them after the close. New rows start with state 0; findPending selects
 * state 1, removeFromSaved marks matches with state 2 instead of deleting them, and deletePhoto
 * removes rows by path.
 */
package app.models

import app.util.DeviceUtils
import io.realm.Realm
import io.realm.RealmObject
import java.io.File

open class PhotoRecord : RealmObject() {


    var parentId: Int = -1

    var photo: String = ""

    var cardId: String = ""

    var type: String = ""

    var state: Int = 0

    var image: ByteArray = ByteArray(0)

    companion object {

        // The file is decoded to a sampled bitmap and compressed to JPEG before the transaction
        // starts, so the image work runs outside the write. cardId stays empty and state stays 0.
        fun saveNewPhoto(uri: String, parentId: Int, type: String) {
            Realm.getDefaultInstance().use {
                val record = PhotoRecord()
                record.parentId = parentId
                record.photo = uri
                record.type = type
                val bmp = DeviceUtils.decodeSampledBitmap(File(uri))
                val byteArray = DeviceUtils.compressToJpeg(bmp)

                record.image = byteArray
                it.executeTransaction {realm -> realm.copyToRealm(record)}
            }
        }

        // Unlike the other lookups, this one opens and closes the Realm by hand. The copy must
        // happen before the close. Returns the first match only, or null when no row has this
        // parentId.
        fun findFirstByParentId(parentId: Int): PhotoRecord? {
            val realm = Realm.getDefaultInstance()
            val where = realm.where(PhotoRecord::class.java)
            var result = where.equalTo("parentId", parentId).findFirst()
            if (result != null) {
                // Detached copy stays usable after the realm is closed
                result = realm.copyFromRealm(result)
            }
            if (!realm.isClosed) {
                realm.close()
            }
            return result

        }

        // Returns detached copies of all matches, or an empty list when there are none.
        fun findByParentId(parentId: Int): List<PhotoRecord> {
            val list = arrayListOf<PhotoRecord>()
            Realm.getDefaultInstance().use {
                val result = it.where(PhotoRecord::class.java)
                list.addAll(it.copyFromRealm(result.equalTo("parentId", parentId).findAll()))
            }

            return list
        }

        // Only rows with state 1 are returned, so rows at 0 or marked 2 by removeFromSaved are
        // skipped.
        fun findPending(): List<PhotoRecord> {
            val list = arrayListOf<PhotoRecord>()

            Realm.getDefaultInstance().use {
                val result = it.where(PhotoRecord::class.java)
                list.addAll(it.copyFromRealm(result.equalTo("state", 1).findAll()))
            }

            return list
        }

        // Matches parentId, cardId and type together, so every row sharing all three values is
        // marked. The rows stay stored with state 2. Only the receiver's fields are read, so a
        // detached copy works as the receiver.
        fun PhotoRecord.removeFromSaved() {
            Realm.getDefaultInstance().use {
                it.executeTransaction { db ->
                    val result = db.where(PhotoRecord::class.java)
                            .equalTo("parentId", this@removeFromSaved.parentId)
                            .equalTo("cardId", this@removeFromSaved.cardId)
                            .equalTo("type", this@removeFromSaved.type)
                            .findAll()

                    result.forEach {
                        it.state = 2
                    }
                }

            }
        }

        // Deletes every row whose photo path equals uri; if nothing matches, nothing is deleted.
        fun deletePhoto(uri: String) {
            Realm.getDefaultInstance().use {
                it.executeTransaction {
                    it.where(PhotoRecord::class.java)
                            .equalTo("photo", uri).findAll().deleteAllFromRealm()
                }
            }
        }
    }
}
