/*
 * Shows the progress of one card operation, either reading the MOL card or writing the point card,
 * using the CardPointState that the activity-scoped PointViewModel publishes as view state. Each
 * state passes through applyCardState, which picks one of three looks for those two steps: waiting
 * (spinner and grey prompt), success (image and success text, spinner hidden) or failure (red
 * message from the result, spinner kept). A failure schedules a return to the matching waiting
 * prompt on the main-looper handler. Other steps leave the screen as it is.
 */
package ua.lorlatec.mox.ui.nfc.card.read.point

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import nfc.card.point.CardPointState
import ua.lorlatec.mox.R
import app.util.DeviceUtils

class FragmentPointCardReading : Fragment() {

    /**
     * Scoped to the host activity, so this fragment and FragmentPointInfo share one PointViewModel
     * instance and see the same step.
     */
    private val viewModel by activityViewModels<PointViewModel>()

    /** Runs the fall-back to the waiting text; a newer state or the view's end cancels it. */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * A null cardReadWriteResult means the operation has not finished yet, so the waiting prompt
     * is drawn. For example, a failed MOL card read shows the result's stringResId text in red,
     * then switches back to the MOL waiting prompt after DeviceUtils.getSecondMillis()
     * milliseconds.
     */
    private fun applyCardState(cardState: CardPointState) {
        // Clears any fall-back still pending from an earlier failure first; otherwise it could
        // fire after this state is drawn and replace, for example, a success with the waiting
        // prompt.
        handler.removeCallbacksAndMessages(null)
        when(cardState.step) {
            PointScreenState.MANAGER_CARD_READING -> {
                if (cardState.cardReadWriteResult != null) {
                    if (cardState.cardReadWriteResult!!.isSuccess) {
                        requireView().findViewById<AppCompatImageView>(R.id.successImage).isVisible = true
                        requireView().findViewById<AppCompatTextView>(R.id.statusText).text = getString(R.string.success)
                        requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = false
                    } else {
                        requireView().findViewById<AppCompatImageView>(R.id.successImage).isVisible = false
                        requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = true
                        requireView().findViewById<AppCompatTextView>(R.id.statusText).apply {
                            text = getString(cardState.cardReadWriteResult!!.stringResId)
                            setTextColor(resources.getColor(R.color.red))
                        }
                        // show the error for a while, then wait for the card again
                        handler.postDelayed({
                            showMolCardWaiting()
                        }, DeviceUtils.getSecondMillis())
                    }
                } else {
                    // Draws the same look as showMolCardWaiting, so a change to the waiting look
                    // has to be made in both places.
                    requireView().findViewById<AppCompatImageView>(R.id.successImage).isVisible = false
                    requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = true
                    requireView().findViewById<AppCompatTextView>(R.id.statusText).apply {
                        text = getString(R.string.waiting_for_mol_card)
                        setTextColor(resources.getColor(R.color.secondary_text))
                    }
                }
            }
            // Mirrors the branch above for writing the point card; only the prompt text and the
            // fall-back target differ.
            PointScreenState.POINT_CARD_WRITING -> {
                if (cardState.cardReadWriteResult != null) {
                    if (cardState.cardReadWriteResult!!.isSuccess) {
                        requireView().findViewById<AppCompatImageView>(R.id.successImage).isVisible = true
                        requireView().findViewById<AppCompatTextView>(R.id.statusText).text = getString(R.string.success)
                        requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = false
                    } else {
                        requireView().findViewById<AppCompatImageView>(R.id.successImage).isVisible = false
                        requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = true
                        requireView().findViewById<AppCompatTextView>(R.id.statusText).apply {
                            text = getString(cardState.cardReadWriteResult!!.stringResId)
                            setTextColor(resources.getColor(R.color.red))
                        }
                        // show the error for a while, then wait for the card again
                        handler.postDelayed({
                            showPointCardWaiting()
                        }, DeviceUtils.getSecondMillis())
                    }
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.successImage).isVisible = false
                    requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = true
                    requireView().findViewById<AppCompatTextView>(R.id.statusText).apply {
                        text = getString(R.string.waiting_for_point_card)
                        setTextColor(resources.getColor(R.color.secondary_text))
                    }

                }
            }
            else -> {}
        }

    }

    /**
     * Run by the delayed fall-back after a failed MOL card read; it also restores the secondary
     * text color that the red error replaced.
     */
    private fun showMolCardWaiting() {
        requireView().findViewById<AppCompatImageView>(R.id.successImage).isVisible = false
        requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = true
        requireView().findViewById<AppCompatTextView>(R.id.statusText).apply{
            text = getString(R.string.waiting_for_mol_card)
            setTextColor(resources.getColor(R.color.secondary_text))
        }
    }

    private fun showPointCardWaiting() {
        requireView().findViewById<AppCompatImageView>(R.id.successImage).isVisible = false
        requireView().findViewById<ProgressBar>(R.id.progressBar).isVisible = true
        requireView().findViewById<AppCompatTextView>(R.id.statusText).apply{
            text = getString(R.string.waiting_for_point_card)
            setTextColor(resources.getColor(R.color.secondary_text))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_point_card_reading, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so delivery stops with the view; LiveData hands its current
        // value to the observer at once, so the screen matches the current step as soon as it is
        // created.
        viewModel.getViewStateLiveData().observe(viewLifecycleOwner) { cardState ->
            applyCardState(cardState)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the pending fall-back, which would otherwise run after the view is gone and throw
        // IllegalStateException from requireView().
        handler.removeCallbacksAndMessages(null)
    }

}
