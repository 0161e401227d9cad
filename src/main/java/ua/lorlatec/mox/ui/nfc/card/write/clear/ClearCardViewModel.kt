/*
 * Handles scanned tags off the main thread and reports through two LiveData streams. When
 * inactive, it reads the card and posts the first item as text to status. When active, it clears
 * the card, posts a success or error result, then deactivates. Intents without a present tag post
 * nothing.
 */
package ua.lorlatec.mox.ui.nfc.card.write.clear

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.TagViewModel
import app.bind.BindManager
import app.nfc.MifareTagHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.dao.CardReadWriteResult

class ClearCardViewModel(
    bindManager: BindManager
) : TagViewModel() {

    private val statusData = MutableLiveData<String>()
    private val resultData = MutableLiveData<CardReadWriteResult>()

    val status: LiveData<String> = statusData
    val result: LiveData<CardReadWriteResult> = resultData

    /**
     * Runs on Dispatchers.IO, so values are sent with postValue, which may be called off the main
     * thread.
     */
    override fun handleTag(intent: Intent) = viewModelScope.launch(Dispatchers.IO) {
        val tagHelper = MifareTagHelper().fromIntent(intent)
        if (tagHelper.isTagPresent) {
            if (active) {
                // Success depends only on the second element of clearCard's pair.
                resultData.postValue(
                    if (tagHelper.clearCard().second) {
                        CardReadWriteResult(true, R.string.card_cleared)
                    } else {
                        CardReadWriteResult(false, R.string.write_card_error)
                    }
                )
                deactivate()
            } else {
                statusData.postValue(tagHelper.readCard()?.first?.toString() ?: "")
            }
        }
    }

}
