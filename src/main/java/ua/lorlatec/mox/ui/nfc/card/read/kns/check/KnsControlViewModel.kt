/*
 * Reads a point card from an NFC tag, builds a check document for the matching farm object and
 * point, then stores and uploads that document. handleTag runs on the IO dispatcher, checks the
 * card's status and type, and posts each outcome as a ReadResult. After a successful read,
 * getOrCreateDocument creates a Document with one Page per KnsDocument. submitData stamps the
 * document, saves it locally and then tries to upload it together with its photo pages. reset
 * clears every field and replaces the result LiveData, so observers must subscribe again after
 * calling it.
 */
package ua.lorlatec.mox.ui.nfc.card.read.kns.check

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.TagViewModel
import app.bind.SwatStateSync
import app.document.Document
import app.document.Page
import kns.AnswerOption
import kns.KnsDocument
import app.nfc.MifareTagHelper
import app.realm.model.CheckObjectRequest
import app.realm.model.CheckObjectRequest.Companion.delete
import app.realm.model.CheckObjectRequest.Companion.save
import app.realm.model.DocumentPhoto
import app.realm.model.DocumentPhoto.Companion.delete
import app.realm.model.DocumentPhoto.Companion.save
import app.records.CardStatus
import app.records.FarmObject
import app.records.Point
import ua.lorlatec.mox.R
import cards.StampedCard
import app.util.DeviceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date
import java.util.UUID

class KnsControlViewModel(
    private val objectStateManager: SwatStateSync
) : TagViewModel() {
    private var document: Document? = null
    private var knsControlDocumentRecord: Page? = null

    private var stampedCard: StampedCard? = null
    private var farmObject: FarmObject? = null
    private var point: Point? = null

    /**
     * This is a var because reset swaps in a new instance, and observers still attached to the old
     * instance receive nothing more.
     */
    private var resultLiveData = MutableLiveData<ReadResult>()
    private val documentsLiveData = MutableLiveData<MutableList<Document>>()

    /**
     * stringId is a string resource for the message shown for this outcome.
     */
    data class ReadResult(val isSuccess: Boolean, val stringId: Int)

    fun setDocumentRecord(knsControlDocumentRecord: Page) {
        this.knsControlDocumentRecord = knsControlDocumentRecord
    }

    suspend fun submitData(status: Int) {

        // When no document exists, both assignments are skipped and the persist and upload steps
        // below do nothing.
        document?.revision = status
        document?.label = DeviceUtils.formatIso8601(Date(System.currentTimeMillis()))

        persistDocument()

        tryToSendData()
    }

    private suspend fun tryToSendData() {
        val documentRequest = document?.let { Document.toUploadPayload(it) }
        documentRequest?.let { record  ->
            val success = objectStateManager.sendCheckDocument(record)

            // After an accepted upload the revision becomes 2 and the payload is deleted;
            // otherwise the revision becomes 1 and the payload stays saved.
            if (success) {
                Document.updateRevision(record.docGuid, 2)
                record.delete()
            } else {
                Document.updateRevision(record.docGuid, 1)
                record.save()
            }
        }

        // Only page payloads with a non-empty photo are sent. Each one is deleted if sent and
        // saved if not, whatever happened to the document upload.
        document?.let { Document.toPagePayloads(it) }
            ?.filter {it.photo.isNotEmpty()}
            ?.forEach {
                val sent = objectStateManager.sendCheckDocumentPhoto(it)

                if(sent) {
                    it.delete()
                } else {
                    it.save()
                }
            }

    }

    fun persistDocument() {
        val doc = this.document

        if (doc != null) {
            Document.insertOrUpdate(doc)
        }
    }

    private fun getRecordsList(): List<KnsDocument> = KnsDocument.all()

    /**
     * When no tag is present, nothing is posted.
     */
    override fun handleTag(intent: Intent) = viewModelScope.launch(Dispatchers.IO) {
        val tagHelper = MifareTagHelper().fromIntent(intent)

        if (tagHelper.isTagPresent()) {
            val cardType = tagHelper.readCardType()

            if (cardType?.first != null) {
                // The status is checked before the type, so an inactive type-10 card still reports
                // an inactive error. Only type 10 reaches onCardRead.
                if (CardStatus.getStatusFor(cardType.second) == 0) {
                    resultLiveData.postValue(ReadResult(false, R.string.inactive_card_error))
                } else if (CardStatus.getStatusFor(cardType.second) == -1) {
                    resultLiveData.postValue(ReadResult(false, R.string.outdate_card_error))
                } else if (cardType.first == 10) {
                    if (intent != null) {
                        // The card is read through a fresh helper built from the same intent; if
                        // it returns null, no result is posted.
                        val card = MifareTagHelper().fromIntent(intent).readCard()

                        if (card != null) {
                            onCardRead(card.first)
                        }
                    }
                } else {
                    resultLiveData.postValue(ReadResult(false, R.string.waiting_for_point_card))
                }
            } else {
                resultLiveData.postValue(ReadResult(false, R.string.tag_read_error))
            }
        }
    }

    private fun onCardRead(cardOrAnyOtherObject: Any?) {
        // The cast fails if the read object is not a StampedCard, and the !! below fails if it is
        // null.
        stampedCard = cardOrAnyOtherObject as StampedCard?
        // Получаем ИД карты
        farmObject = FarmObject.findByPointId(stampedCard!!.baseCard.typeId)

        // Both lookups use the card's typeId, so the point must belong to the farm object found
        // for that same id.
        point = farmObject?.getPointsKey()?.firstOrNull { it.pointId == stampedCard!!.baseCard.typeId }

        if (farmObject == null || point == null) {
            resultLiveData.postValue(ReadResult(false, R.string.point_card_not_found))
        } else {
            resultLiveData.postValue(ReadResult(true, R.string.point_card_read))
        }
    }

    fun getRecordsByType(type: Int): List<AnswerOption> {
        return AnswerOption.byType(type)
    }

    /**
     * Requires a successful card read first, because farmObject and point are dereferenced with !!. A
     * document is built once, with one Page per KnsDocument, until reset() or setDocument().
     */
    fun getOrCreateDocument() : Document {
        val doc = document

        if(doc == null) {
            val newDocument = Document()

            newDocument.pages.addAll(getRecordsList().map {
                Page().also {page ->
                    page.synced = it.isRequired == true
                    page.remoteId = it.remoteId
                }
            })

            newDocument.kind = farmObject!!.getObjIdKey()
            newDocument.localPath = farmObject!!.title
            newDocument.sortIndex = point!!.pointId
            newDocument.notes = point!!.title
            // The GUID is a random UUID in upper case.
            newDocument.docGuid = UUID.randomUUID().toString().uppercase()

            document = newDocument
        }

        // An existing document is returned unchanged, even if a different card was read later.
        return document!!
    }

    fun getDocumentRecord() = knsControlDocumentRecord

    fun getDocumentsLiveData(): LiveData<MutableList<Document>> = documentsLiveData

    fun loadDocuments() {
        // postValue delivers the list to observers later, on the main thread.
        documentsLiveData.postValue(Document.allDocuments)
    }

    /**
     * This throws if no point has been read.
     */
    fun getCardTitle() = point!!.title

    /**
     * A null code throws before the lookup runs.
     */
    fun getRecordByCode(code: Int?) = KnsDocument.byCode(code!!)

    fun getReadResultLiveData(): LiveData<ReadResult> = resultLiveData

    fun isAvailable() = KnsDocument.hasRecords()

    fun reset() {
        document = null
        knsControlDocumentRecord = null

        stampedCard = null
        farmObject = null
        point = null

        resultLiveData = MutableLiveData()
    }

    fun setDocument(knsControlDocument: Document) {
        this.document = knsControlDocument
    }
}
