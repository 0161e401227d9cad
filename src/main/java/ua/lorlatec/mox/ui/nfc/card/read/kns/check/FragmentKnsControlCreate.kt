/*
 * Shows the records of the document held in the shared view model, lets the user open a record to
 * answer it, and sends the finished document. Tapping a record stores it in the view model before
 * moving to the answer screen. Sending first checks the synced pages. If any is unanswered it
 * shows a message; otherwise it submits off the main thread, then closes the progress dialog and
 * goes back on the main thread.
 */
package ua.lorlatec.mox.ui.nfc.card.read.kns.check

import app.checklist.KnsRecordAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseNfcActivity
import app.base.NavFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ua.lorlatec.mox.R
import ua.lorlatec.mox.R.id as ViewIds

class FragmentKnsControlCreate : NavFragment() {

    /**
     * Scoped to the activity, so the document and the chosen record are shared with the other
     * screens of this flow.
     */
    private val viewModel: KnsControlViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_kns_control_create, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rcvRecords = requireView().findViewById<RecyclerView>(ViewIds.rcvRecords)
        rcvRecords.layoutManager = LinearLayoutManager(rcvRecords.context)
        // The record is stored before navigating, so the answer screen can read it from the shared
        // view model.
        val adapter = KnsRecordAdapter(viewModel.getOrCreateDocument()) { documentRecord ->
            viewModel.setDocumentRecord(documentRecord)
            navHostFragment.navController.navigate(R.id.action_fragmentKnsControlCreate_to_fragmentKnsControlSelectAnswer)
        }
        rcvRecords.adapter = adapter
        // The hint and the create controls stay visible only while revision is 0; any other value
        // hides both.
        if (viewModel.getOrCreateDocument().revision != 0) {
            requireView().findViewById<AppCompatTextView>(ViewIds.tvCreateHint).visibility = View.GONE
            requireView().findViewById<LinearLayoutCompat>(ViewIds.llCreateControls).visibility = View.GONE
        }

        requireView().findViewById<AppCompatButton>(ViewIds.btnSend).setOnClickListener { onSendClicked(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onSendClicked(view: View) {
        // The button is disabled so a second tap cannot start another send; it is enabled again
        // only when the check fails.
        view.isClickable = false
        val progressDialog = (activity as BaseNfcActivity).showProgressDialog(getString(R.string.control_of_service_check), getString(R.string.data_sending))
        progressDialog.setCancelable(false)

        // Counts synced pages with an empty aeIds. For example, three synced pages where one has
        // no aeIds gives 1, which blocks the send.
        val emptyRecordCount = viewModel.getOrCreateDocument().pages.count { it.synced && it.aeIds.isEmpty() }
        if (emptyRecordCount == 0) {
            // submitData runs on the IO dispatcher; the nested Main launch is needed because the
            // dialog and navigation must be touched on the main thread.
            lifecycleScope.launch(Dispatchers.IO) {
                viewModel.submitData(1)

                lifecycleScope.launch(Dispatchers.Main) {
                    progressDialog.cancel()

                    navHostFragment.navController.navigateUp()
                }
            }
        } else {
            view.isClickable = true
            progressDialog.cancel()
            Toast.makeText(activity, getString(R.string.please_give_answers_for_all), Toast.LENGTH_SHORT).show()
        }
    }
}
