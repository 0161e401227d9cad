/*
 * Runs a two-step card-clearing screen. First, a card tapped while idle arrives through the view
 * model's status: its text is shown and the clear button appears. Pressing the button activates
 * the view model and opens a cancellable progress dialog until a card is tapped. The result
 * observer then closes the dialog, hides both views and shows a success or error dialog. Each
 * activation is undone on cancel and on every result.
 */
package ua.lorlatec.mox.ui.nfc.card.write.clear

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.viewModels
import app.base.TagViewModel
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.dao.CardReadWriteResult

class ClearCardActivity : ClearCardBase(R.layout.activity_clear_card), View.OnClickListener {

    private val viewModel by viewModels<ClearCardViewModel>()

    override fun getTagViewModel(): TagViewModel = viewModel

    /**
     * Looked up on each access rather than cached, so every use calls findViewById again.
     */
    private val clearButton get() = findViewById<Button>(R.id.clearButton)
    private val cardInfoView get() = findViewById<TextView>(R.id.cardInfoView)

    override fun onClick(v: View?) {
        if (v == clearButton) {
            viewModel.activate()
            showProgressDialog(
                getString(R.string.card_await_dots),
                getString(R.string.clear_card)
            ).setOnCancelListener(::onProgressCancelled)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.status.observe(this, ::onCardInfoReceived)
        viewModel.result.observe(this, ::onWriteResult)
        clearButton.setOnClickListener(this)
    }

    private fun onProgressCancelled(di: DialogInterface) {
        viewModel.deactivate()
    }

    private fun onCardInfoReceived(info: String) {
        showCardInfo(info)
        clearButton.visibility = View.VISIBLE
    }

    private fun onWriteResult(result: CardReadWriteResult) {
        // Deactivating here returns later taps to read mode, so another card is not cleared
        // without a new button press.
        viewModel.deactivate()
        dismissProgressDialog()
        cardInfoView.visibility = View.GONE
        clearButton.visibility = View.GONE
        if (result.isSuccess) {
            showSuccessDialog(
                getString(R.string.clear_card),
                getString(result.stringResId)
            )
        } else {
            showErrorDialog(
                getString(R.string.clear_card),
                getString(result.stringResId)
            )
        }
    }

    private fun showCardInfo(cardInfo: String) {
        val infoView = cardInfoView
        infoView.visibility = View.VISIBLE
        // The view model posts an empty string when no first item can be read, which is shown as
        // the empty-card message.
        infoView.text = cardInfo.ifEmpty {
            getString(R.string.empty_card)
        }
    }

}
