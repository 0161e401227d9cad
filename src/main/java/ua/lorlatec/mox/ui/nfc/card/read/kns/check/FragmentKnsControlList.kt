/*
 * Lists the stored documents, opens a chosen one for editing, and starts a new one through the NFC
 * screen. Each time the view is created it requests a load and observes the documents LiveData.
 * Every emission rebuilds the list adapter. A long press offers deletion for documents whose
 * revision is 0 or 2. Adding a document requires the view model to report that it is available.
 */
package ua.lorlatec.mox.ui.nfc.card.read.kns.check

import app.checklist.KnsDocumentAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.NavFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import dialogs.ConfirmDialogBuilder
import app.document.Document as KnsControlDocument
import ua.lorlatec.mox.R
import ua.lorlatec.mox.R.id as ViewIds

class FragmentKnsControlList : NavFragment() {

    private val viewModel: KnsControlViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_kns_control_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loading is requested before observing. Because viewLifecycleOwner is used, updates stop
        // when this view is destroyed and start again with the next view.
        viewModel.loadDocuments()
        viewModel.getDocumentsLiveData().observe(viewLifecycleOwner) {
            onDocumentsLoaded(it)
        }

        requireView().findViewById<FloatingActionButton>(ViewIds.fabAdd).setOnClickListener {
            onAddClicked(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onDocumentsLoaded(documents: MutableList<KnsControlDocument>) {
        if (documents.isNotEmpty()) {
            // Sorts the received list in place, descending by title, so the adapter gets that same
            // reordered list.
            documents.sortByDescending { it.title }
            requireView().findViewById<AppCompatTextView>(ViewIds.tvEmptyList).visibility = View.GONE

            val rcvDocuments = requireView().findViewById<RecyclerView>(ViewIds.rcvDocuments)
            rcvDocuments.layoutManager = LinearLayoutManager(rcvDocuments.context)
            // A new adapter replaces the previous one on every non-empty emission.
            rcvDocuments.adapter = KnsDocumentAdapter(
                knsControlDocumentList = documents,
                clickListener = { document ->
                    viewModel.setDocument(document)

                    navHostFragment.navController.navigate(R.id.action_fragmentKnsControlList_to_fragmentKnsControlCreate)
                },
                longClickListener = { document, position ->
                    if (document.revision == 0 || document.revision == 2) {
                        val dialog = ConfirmDialogBuilder(activity)
                        dialog.setMessage(R.string.q_remove_kns_document)
                        dialog.setCancelable(true)
                        dialog.setPositiveText(getString(R.string.yes))
                        dialog.setOnPositiveClick {
                            // The adapter is fetched when the user confirms, and the position
                            // captured at the long press is used.
                            val adapter = rcvDocuments.adapter as KnsDocumentAdapter
                            adapter.removeDocument(document, position)
                        }
                        dialog.show()
                    }

                    true
                })
        } else {
            // On an empty list only the empty text is shown; the RecyclerView is left untouched.
            requireView().findViewById<AppCompatTextView>(ViewIds.tvEmptyList).visibility = View.VISIBLE
        }
    }

    private fun onAddClicked(view: View) {
        // If isAvailable is false, navigation is skipped and a message asks the user to sync.
        if (viewModel.isAvailable()) {
            navHostFragment.navController.navigate(R.id.action_fragmentKnsControlList_to_fragmentKnsControlNfc)
        } else {
            Toast.makeText(context, getString(R.string.please_sync_data), Toast.LENGTH_SHORT).show()
        }
    }
}
