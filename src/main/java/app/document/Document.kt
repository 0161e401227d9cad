/*
 * Stores documents made of pages in the default Realm and turns them into upload requests. Each
 * write helper opens the default Realm, runs one transaction and closes the Realm again, finding
 * the stored document by docGuid. allDocuments returns detached copies, so callers can use them
 * after the Realm is closed. toUploadPayload and toPagePayloads hand the work for each page to
 * Page's companion.
 */
package app.document

import app.realm.model.CheckObjectRequest
import app.realm.model.DocumentPhoto
import app.util.DeviceUtils
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable
import java.util.Date
import java.util.UUID

/**
 * Represents a document comprised of pages (Page objects)
 */
open class Document : RealmObject(), Serializable {

    @PrimaryKey
    var docGuid				: String = UUID.randomUUID().toString().uppercase()
    var revision			: Int = 0
    var pages				: RealmList<Page> = RealmList()
    /**
     * Defaults to the creation time as formatted by DeviceUtils.formatIso8601, and toUploadPayload
     * sends it as startDate.
     */
    var title				: String = DeviceUtils.formatIso8601(Date(System.currentTimeMillis()))
    var label				: String = ""
    var sortIndex			: Int = 0
    var notes				: String = ""
    var kind				: Int = 0
    var localPath			: String = ""

    companion object {

        /** Inserts the document, or updates the stored one with the same docGuid. */
        fun insertOrUpdate(document: Document) {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction { tx ->
                    insertOrUpdateInRealm(document, tx)
                }
            }
        }

        private fun insertOrUpdateInRealm(document: Document, realm: Realm) {
            val existing = realm.where(Document::class.java)
                .equalTo("docGuid", document.docGuid)
                .findFirst()

            // Fields are copied one by one onto the stored object, so the managed row keeps its
            // identity. The page list is replaced as a whole, not merged.
            if (existing != null) {
                existing.revision = document.revision
                existing.title = document.title
                existing.label = document.label
                existing.sortIndex = document.sortIndex
                existing.notes = document.notes
                existing.kind = document.kind
                existing.localPath = document.localPath
                existing.pages.clear()
                existing.pages.addAll(document.pages.toList())
                realm.copyToRealmOrUpdate(existing)
            } else {
                // No stored row has this docGuid, so the whole object graph, pages included, is
                // copied in.
                realm.copyToRealmOrUpdate(document)
            }
        }

        fun delete(document: Document) {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction { tx ->
                    deleteFromRealm(document, tx)
                }
            }
        }

        private fun deleteFromRealm(document: Document, realm: Realm) {
            // Does nothing when no document matches.
            realm.where(Document::class.java)
                .equalTo("docGuid", document.docGuid).findFirst()
                ?.deleteFromRealm()
        }

        /** Read all saved local documents */
        val allDocuments: MutableList<Document>
            get() {
                // copyFromRealm detaches the results. This is needed because use closes the Realm
                // before the list is returned.
                val managed = mutableListOf<Document>()
                Realm.getDefaultInstance().use { realm ->
                    managed += realm.copyFromRealm(realm.where(Document::class.java).findAll())
                }
                return managed
            }

        fun updateRevision(docGuid: String, serverRevision: Int) {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction { tx ->
                    applyRevisionInRealm(docGuid, serverRevision, tx)
                }
            }
        }

        /**
         * An unknown docGuid leaves the store unchanged.
         */
        private fun applyRevisionInRealm(docGuid: String, serverRevision: Int, realm: Realm) {
            realm.where(Document::class.java)
                .equalTo("docGuid", docGuid)
                .findFirst()?.apply {
                    revision = serverRevision
                    realm.copyToRealmOrUpdate(this)
                }
        }

        /**
         * Maps title to startDate, label to endDate and kind to objId. Pages with no aeIds are
         * skipped, and every other page adds one result per aeId. For example, pages with 2, 0 and
         * 3 aeIds give 5 results.
         */
        fun toUploadPayload(doc: Document): CheckObjectRequest {
            val checkObjRequest = CheckObjectRequest()
            checkObjRequest.startDate = doc.title
            checkObjRequest.endDate = doc.label
            checkObjRequest.objId = doc.kind
            checkObjRequest.docGuid = doc.docGuid

            for (item in doc.pages
                .filter { it.aeIds.isNotEmpty() }
                .flatMap { Page.toPageItems(it) }
            ) {
                checkObjRequest.checkObjectResults.add(item)
            }
            return checkObjRequest
        }

        /**
         * Gives one photo per page, including pages that toUploadPayload skips for having no
         * aeIds.
         */
        fun toPagePayloads(doc: Document): List<DocumentPhoto> =
            doc.pages.map {
                Page.toPagePayload(it, doc.docGuid)
            }

    }
}
