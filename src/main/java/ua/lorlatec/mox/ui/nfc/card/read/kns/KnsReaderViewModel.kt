/*
 * Turns a Mifare tag intent into a CardReadWriteResult for the KNS control-point screen. handleTag
 * runs on the IO dispatcher, reads the card through MifareTagHelper and checks, in order, that the
 * tag is present, the data is readable, the sector is right, the card status is valid and the card
 * type is right. The first check that fails posts its error and ends the job. Only a DatedCard
 * that passes every check is posted as success and passed to knsManager.markCpState. Results go
 * out with postValue because the work runs off the main thread.
 */
package ua.lorlatec.mox.ui.nfc.card.read.kns

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.TagViewModel
import app.bind.KnsManager
import app.records.CardStatus
import app.nfc.MifareTagHelper
import cards.DatedCard
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.dao.CardReadWriteResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// For reading KNS defined control point
class KnsReaderViewModel(private val knsManager: KnsManager) : TagViewModel() {

    private val _cardResult = MutableLiveData<CardReadWriteResult>()
    /**
     * Read-only view for the activity; only this class writes to _cardResult.
     */
    val cardResult: LiveData<CardReadWriteResult> get() = _cardResult

    /**
     * Returns the launched Job so the caller can track or cancel it. The job belongs to
     * viewModelScope and is cancelled when the view model is cleared.
     */
    override fun handleTag(intent: Intent): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            val mifareTagHelper = MifareTagHelper().fromIntent(intent)

            if (!mifareTagHelper.isTagPresent()) {
                _cardResult.postValue(CardReadWriteResult(false, R.string.tag_read_error))
                return@launch
            }

            // readCard yields a pair of card data and sector. A null pair and null card data are
            // both reported as a read error.
            val readComponents = mifareTagHelper.readCard()
            if (readComponents == null || readComponents.first == null) {
                _cardResult.postValue(CardReadWriteResult(false, R.string.tag_read_error))
                return@launch
            }

            // Cast and validate the card data
            val cardData = readComponents.first
            // The second element is taken as the sector number.
            val sector = readComponents.second

            // Any sector other than 15 is rejected. For example, a card read from sector 14 posts
            // only_kns_point_card_accept.
            if (sector != 15) {
                _cardResult.postValue(
                    CardReadWriteResult(false, R.string.only_kns_point_card_accept),
                )
                return@launch
            }
            // Status 0 and status -1 map to separate errors, and any other value lets the card
            // through. The status is computed afresh for each check.
            if (CardStatus.getStatusFor(cardData) == 0) {
                _cardResult.postValue(CardReadWriteResult(false, R.string.inactive_card_error))
                return@launch
            }
            if (CardStatus.getStatusFor(cardData) == -1) {
                _cardResult.postValue(CardReadWriteResult(false, R.string.outdate_card_error))
                return@launch
            }

            handleDiscoveredTag(cardData)
        }
    }

    /**
     * Takes Any? because the card data is untyped. A payload that is not a DatedCard gets the same
     * rejection message as a wrong sector.
     */
    private suspend fun handleDiscoveredTag(payload: Any?) {
        if (payload is DatedCard) {
            // Success is posted before markCpState is called, so the activity may update the
            // screen while marking is still running.
            _cardResult.postValue(
                CardReadWriteResult(true, R.string.control_point_successfully_marked),
            )
            knsManager.markCpState(payload)
        } else {
            _cardResult.postValue(CardReadWriteResult(false, R.string.only_kns_point_card_accept))
        }
    }
}
