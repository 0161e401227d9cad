/*
 * Shows the progress messages and decoded cards that CardReaderViewModel publishes, and opens a
 * detail screen for a valid card. getTagViewModel hands this screen's view model to the base
 * class, and onCreate subscribes to both LiveData streams. onCardResult sends a StampedCard to
 * ActivityPoint and a TransportCard to TransportInfoActivity. When the launching intent carries
 * point_id, the card's baseCard.typeId must equal it, and the launcher's extras are passed on.
 */
package ua.lorlatec.mox.ui.nfc.card.read.reader

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.base.TagViewModel
import cards.StampedCard
import cards.TransportCard
import ua.lorlatec.mox.R.id as ViewIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ua.lorlatec.mox.R
import ua.lorlatec.mox.ui.nfc.card.read.point.ActivityPoint
import ua.lorlatec.mox.ui.nfc.card.read.transport.TransportInfoActivity
import app.util.DeviceUtils

class CardReaderActivity : CardReaderBase(R.layout.activity_nfc) {

    /**
     * Obtained through viewModels(), so it is scoped to this activity and survives configuration
     * changes; the same instance is returned by getTagViewModel and observed in onCreate.
     */
    private val viewModel: CardReaderViewModel by viewModels()

    override fun getTagViewModel(): TagViewModel = viewModel

    private val viewCache = mutableMapOf<Int, View>()

    private fun onReadingProgress(progress: CardReaderViewModel.ReadingProgress) {
        // Each call launches its own coroutine, and none cancels an earlier one, so every message
        // schedules its own reset.
        lifecycleScope.launch(Dispatchers.Main) {
            // The cast throws if the layout lacks this id or the view is not an AppCompatTextView.
            val infoPanel = findCachedView(ViewIds.infoPanel) as AppCompatTextView

            infoPanel.setTextColor(ContextCompat.getColor(infoPanel.context, progress.colorId))
            infoPanel.setText(progress.stringId)
            // Show the progress briefly, then return to the waiting prompt
            delay(DeviceUtils.getSecondMillis())
            infoPanel.setTextColor(
                ContextCompat.getColor(
                    infoPanel.context,
                    R.color.primary_text
                )
            )
            infoPanel.setText(R.string.waiting_transport_object_tag_dots)
        }
    }

    private fun onCardResult(card: Any?) {
        if (card is StampedCard) {
            val intent = Intent(this@CardReaderActivity, ActivityPoint::class.java)

            // When the launcher passed point_id, a mismatching typeId only shows a dialog and no
            // screen opens.
            if (this@CardReaderActivity.intent.hasExtra("point_id")) {
                if (card.baseCard.typeId != this@CardReaderActivity.intent.getIntExtra(
                        "point_id",
                        0
                    )
                ) {
                    showInfoDialog(
                        getString(R.string.security_object),
                        getString(R.string.card_not_matches)
                    )
                } else {
                    // Forwards the launcher's extras, point_id included, before adding card_data;
                    // extras is non-null because hasExtra returned true.
                    intent.putExtras(this@CardReaderActivity.intent.extras!!)
                    intent.putExtra("card_data", card)
                    startActivity(intent)
                }
            } else {
                intent.putExtra("card_data", card)
                startActivity(intent)
            }
        } else if (card is TransportCard) {
            // Same point_id check as for stamped cards, but a mismatch returns early so the
            // transport screen is never started.
            if (this@CardReaderActivity.intent.hasExtra("point_id")) {
                if (card.baseCard.typeId != this@CardReaderActivity.intent.getIntExtra(
                        "point_id",
                        0
                    )
                ) {
                    showInfoDialog(
                        getString(R.string.transport),
                        getString(R.string.card_not_matches)
                    )
                    return
                }
            }

            val intent = Intent(this@CardReaderActivity, TransportInfoActivity::class.java)

            if (this@CardReaderActivity.intent.hasExtra("point_id")) {
                intent.putExtras(this@CardReaderActivity.intent.extras!!)
            }

            //Send card data to next activity
            intent.putExtra("card_data", card)
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(viewModel) {
            readingProgress.observe(this@CardReaderActivity) { onReadingProgress(it) }
            cardResult.observe(this@CardReaderActivity) { onCardResult(it) }
        }
    }

    /**
     * Only non-null lookups are cached, so an id missing from the layout is searched again on
     * every call.
     */
    override fun findCachedView(i: Int): View? =
        viewCache[i] ?: findViewById<View>(i)?.also { viewCache[i] = it }
}
