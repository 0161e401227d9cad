/*
 * Waits for an NFC card read and shows its outcome. When the view is created it turns on the
 * activity's NFC dispatch, resets the activity-scoped KnsControlViewModel and observes that
 * model's read result. A success shows the card title, stops dispatch and moves to the create
 * screen after secondMillis. A failure shows the error in red and restores the waiting prompt
 * after the same delay, with dispatch left on. Every delayed step runs on one main-thread Handler,
 * whose queue is cleared when the view goes.
 */
package ua.lorlatec.mox.ui.nfc.card.read.kns.check

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import ua.lorlatec.mox.R
import app.base.NavFragment
import app.util.secondMillis

class FragmentKnsControlNfc : NavFragment() {

    /**
     * Scoped to the activity, so the create screen that follows reads the same model and the card
     * it recorded.
     */
    private val viewModel by activityViewModels<KnsControlViewModel>()

    /** Runs the delayed steps below; the view's end cancels them. */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_kns_control_nfc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        nfcActivity.enableNfcDispatch()

        // Reset runs before the observer is attached, so the observer is not fed a result left
        // over from a visit before this one.
        viewModel.reset()

        // Bound to the view lifecycle, so results stop arriving once the view is destroyed, in
        // step with the handler cleanup.
        viewModel.getReadResultLiveData().observe(viewLifecycleOwner) { handleCardResult(it) }
    }

    private fun navigateToCreate() {
        navHostFragment.navController
            .navigate(R.id.action_fragmentKnsControlNfc_to_fragmentKnsControlCreate)
    }

    private fun handleCardResult(result: KnsControlViewModel.ReadResult) {
        if (result.isSuccess) {
            requireView().findViewById<AppCompatTextView>(R.id.status_text).apply {
                setTextColor(resources.getColor(R.color.primary))
                text = "${getString(result.stringId)}\n${viewModel.getCardTitle()}"
            }

            // Dispatch is turned off before the delay so that no further card is read while the
            // success text is showing.
            nfcActivity.disableNfcDispatch()
            handler.postDelayed({
                navigateToCreate()
            }, secondMillis)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.status_text).apply {
                setTextColor(resources.getColor(R.color.red))
                setText(result.stringId)
            }

            // Show the waiting prompt again after the error has been visible for a while
            handler.postDelayed({
                showWaitingState()
            }, secondMillis)

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the pending navigation or prompt reset, since both call requireView() or the nav
        // controller after the view is gone.
        handler.removeCallbacksAndMessages(null)
    }

    private fun showWaitingState() {
        requireView().findViewById<AppCompatTextView>(R.id.status_text).apply {
            setTextColor(resources.getColor(R.color.secondary_text))
            setText(R.string.waiting_for_point_card)
        }
    }
}
