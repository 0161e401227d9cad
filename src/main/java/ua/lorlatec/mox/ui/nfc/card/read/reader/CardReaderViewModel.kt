/*
 * Reads a MIFARE card from a tag intent off the main thread and reports the result through two
 * LiveData streams: readingProgress for status messages with colours, and cardResult for a card
 * that passed every check. handleTag posts a reading message, then checks read failure, the second
 * value of the pair, and card status, posting a red error at the first check that fails.
 */
package ua.lorlatec.mox.ui.nfc.card.read.reader

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.TagViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.nfc.MifareTagHelper
import app.records.CardStatus
import ua.lorlatec.mox.R

class CardReaderViewModel : TagViewModel() {

    data class ReadingProgress(val stringId: Int, val colorId: Int)

    private val mutableReadingProgress = MutableLiveData<ReadingProgress>()
    private val mutableCardResult = MutableLiveData<Any>()

    val readingProgress: LiveData<ReadingProgress> = mutableReadingProgress
    val cardResult: LiveData<Any> = mutableCardResult

    /**
     * Runs on Dispatchers.IO, hence postValue rather than setValue; with no tag present nothing is
     * posted.
     */
    override fun handleTag(intent: Intent): Job = viewModelScope.launch(Dispatchers.IO) {
        val tagHelper = MifareTagHelper().fromIntent(intent)

        if (tagHelper.isTagPresent()) {
            mutableReadingProgress.postValue(
                ReadingProgress(R.string.reading_tag_dots, R.color.primary_dark)
            )

            val card = tagHelper.readCard()

            //Notice error
            if (card?.first == null) {
                mutableReadingProgress.postValue(ReadingProgress(R.string.tag_read_error, R.color.red))
            } else if (card.second != 10 && card.second != 13) {
                mutableReadingProgress.postValue(
                    ReadingProgress(R.string.tag_order_incorrect_error, R.color.red)
                )
            } else {
                //Notice card is inactive
                if (CardStatus.getStatusFor(card.first) == 0) {
                    mutableReadingProgress.postValue(
                        ReadingProgress(R.string.inactive_card_error, R.color.red)
                    )
                } else if (CardStatus.getStatusFor(card.first) == -1) {
                    mutableReadingProgress.postValue(
                        ReadingProgress(R.string.outdate_card_error, R.color.red)
                    )
                } else {
                    // Only a card whose status is neither 0 nor -1 reaches cardResult.
                    mutableCardResult.postValue(card.first)
                }
            }
        }
    }
}
