/*
 * Writes a transport card built from a chosen vehicle onto a Mifare tag and keeps the vehicle list
 * and its photo records in LiveData for the screen. Call loadDefaultTransport to fill the list,
 * then selectTransport to build transportCard before handleTag runs in active mode. handleTag runs
 * on the IO dispatcher, so every result is sent with postValue. When the view model is not active,
 * a tag tap only posts the text of a transport card that is read.
 */
package ua.lorlatec.mox.ui.nfc.card.write.transport

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.TagViewModel
import app.bind.BindManager
import cards.BaseCard
import cards.TransportCard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.models.PhotoRecord
import app.nfc.MifareTagHelper
import app.records.CardStatus
import app.records.Vehicle
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.dao.CardReadWriteResult

class WriteTransportViewModel(val bindManager: BindManager) : TagViewModel() {

    private val _transports = MutableLiveData<List<Vehicle>>()
    private val _records = MutableLiveData<List<PhotoRecord>>()
    private val _message = MutableLiveData<String>()
    private val _result = MutableLiveData<CardReadWriteResult>()
    /**
     * Set only by selectTransport. The active branch of handleTag reads it without an
     * isInitialized check, while savePhoto and refreshRecords do check it.
     */
    private lateinit var transportCard: TransportCard
    val transports: LiveData<List<Vehicle>> get() = _transports
    val records: LiveData<List<PhotoRecord>> get() = _records
    val message: LiveData<String> get() = _message
    val result: LiveData<CardReadWriteResult> get() = _result

    override fun handleTag(intent: Intent): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            val tagHelper = MifareTagHelper().fromIntent(intent)
            // With no tag present nothing is posted and write mode stays on.
            if (!tagHelper.isTagPresent) return@launch

            // Not in write mode: only show the content of a transport card
            if (!active) {
                tagHelper.readCard()
                    ?.let { cardPair ->
                        cardPair.first
                            .takeIf { card -> card is TransportCard }
                            ?.let { card -> _message.postValue(card.toString()) }
                    }
                return@launch
            }

            val card = transportCard
            val cardData = tagHelper.readCardType()

            // A status of 0 rejects the tag without calling deactivate, so the user can tap
            // another card while write mode is still on.
            if (CardStatus.getStatusFor(cardData?.second) == 0) {
                _result.postValue(CardReadWriteResult(false, R.string.inactive_card_error))
                return@launch
            }

            // 13 is the transport card type
            if (cardData != null && cardData.first != 13) {
                _result.postValue(CardReadWriteResult(false, R.string.only_transport_card_accept))
                deactivate()
                return@launch
            }


            // The uid is only used after a successful write, which is why the later uid!! relies
            // on isWrote being true.
            val (uid, isWrote) = tagHelper.writeTransportCard(card)
            _result.postValue(
                when {
                    isWrote -> CardReadWriteResult(true, R.string.transport_card_written)
                    else -> CardReadWriteResult(false, R.string.write_card_error)
                }
            )

            if (!isWrote) {
                deactivate()
                return@launch
            }

            // The tag is bound only after the success result has been posted, so observers may see
            // success before the binding finishes.
            bindManager.bindTransport(uid!!, card.baseCard.typeId, card.type)
            bindManager.updateCardType(uid, card.baseCard.typeId, card.type)

            // Clears the stored status entry for this card, so a later write starts without the
            // old status.
            CardStatus.removeByCard(cardData?.second)
            deactivate()
        }
    }

    fun selectTransport(transport: Vehicle) {
        transportCard = TransportCard().apply {
            baseCard = BaseCard(typeId = transport.tranId)
            name = transport.tranName
            type = transport.tranType
        }
        // The vehicle's tranId is also the card's typeId, so savePhoto and refreshRecords query
        // the same parent id.
        _records.postValue(PhotoRecord.findByParentId(transport.tranId))
    }

    fun savePhoto(uri: String) {
        if (::transportCard.isInitialized) {
            PhotoRecord.saveNewPhoto(
                uri = uri,
                parentId = transportCard.baseCard.typeId,
                type = transportCard.type
            )
            refreshRecords()
        }
    }

    fun refreshRecords() {
        if (::transportCard.isInitialized) {
            _records.postValue(PhotoRecord.findByParentId(transportCard.baseCard.typeId))
        }
    }

    suspend fun loadDefaultTransport() {
        _transports.postValue(Vehicle.getAll())
    }
}
