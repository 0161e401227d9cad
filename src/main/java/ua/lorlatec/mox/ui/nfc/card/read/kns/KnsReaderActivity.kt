/*
 * Shows the outcome of each scanned tag on the KNS control-point screen. The activity hands its
 * KnsReaderViewModel to the base class through getTagViewModel and observes cardResult. Every
 * posted result reaches showReadResult, which sets the color and text of the statusText view. A
 * coroutine then returns the view to the waiting prompt.
 */
package ua.lorlatec.mox.ui.nfc.card.read.kns

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.base.TagViewModel
import ua.lorlatec.mox.R.id as ViewIds
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.dao.CardReadWriteResult
import app.util.DeviceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Activity that handles the specific logic for KNS defined control point.
 */
class KnsReaderActivity : KnsReaderBase(R.layout.nfc_read_kns_layout) {

    /**
     * Scoped to this activity by viewModels(), so it survives configuration changes together with
     * the last result its LiveData holds.
     */
    private val viewModel: KnsReaderViewModel by viewModels()

    override fun getTagViewModel(): TagViewModel {
        return viewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the activity as owner, results arrive only while it is started. After a
        // configuration change the latest stored result is delivered again and shown once more.
        viewModel.cardResult.observe(this) {
            showReadResult(it)
        }
    }

    private fun showReadResult(result: CardReadWriteResult) {

        if (result.isSuccess) {

            val statusTextView: AppCompatTextView = findViewById(ViewIds.statusText)

            // The progress bar is hidden only on success; the error branch leaves its visibility
            // unchanged.
            findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.INVISIBLE
            val successColor = ContextCompat.getColor(statusTextView.context, R.color.primary)

            statusTextView.setTextColor(successColor)
            statusTextView.setText(R.string.control_point_successfully_marked)
        } else {
            val errorTextView: AppCompatTextView = findViewById(ViewIds.statusText)

            errorTextView.setTextColor(Color.RED)
            // The message comes from the result's string resource, such as tag_read_error or
            // inactive_card_error posted by the view model.
            errorTextView.text = getString(result.stringResId)
        }

        // Return to the waiting state after a delay
        lifecycleScope.launch(Dispatchers.Main) {
            // This runs on the main thread because it touches views. lifecycleScope cancels a
            // pending reset if the activity is destroyed during the delay.
            delay(DeviceUtils.getSecondMillis())
            val normalColor =
                ContextCompat.getColor(
                    findViewById<AppCompatTextView>(ViewIds.statusText).context,
                    R.color.primary_text,
                )
            findViewById<AppCompatTextView>(ViewIds.statusText).apply {
                setTextColor(normalColor)
                setText(R.string.waiting_kns_tag_dots)
            }
            findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        }

    }
}
