/*
 * Edits the answers for one checklist page taken from the activity-scoped KnsControlViewModel.
 * When the view is created it fills the question text, comment field, photo strip and answer list
 * from that page and its matching card record. Photos come back from EasyImage through
 * onActivityResult, where the first picked file goes into the photo adapter. On confirm, a
 * non-empty selection, the trimmed comment, the photo paths and the stored location are written
 * onto the page. The page is then saved through the view model, and the screen navigates up.
 */
package ua.lorlatec.mox.ui.nfc.card.read.kns.check

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.document.Page as ControlDocument
import io.realm.RealmList
import java.io.File
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.preference.LocationPreference
import app.checklist.AnswersAdapter as KnsDocumentRecordsAnswerAdapter
import app.checklist.PhotoAdapter as PhotoListAdapter
import app.base.BaseNfcActivity
import app.base.NavFragment

class FragmentKnsControlSelectAnswer : NavFragment() {

    private val viewModel by activityViewModels<KnsControlViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_kns_control_select_answer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val page = viewModel.getDocumentRecord()
        // The page's remoteId is used as the lookup code for the card record, which supplies the
        // question, code and answer limit.
        val cardRecord = viewModel.getRecordByCode(page?.remoteId)

        requireView().findViewById<AppCompatTextView>(R.id.record_info_text).setText(
            "${cardRecord?.question}\n${cardRecord?.code}\n\n" +
                    "${getString(R.string.max_answers_count)} ${cardRecord?.maxAnswers}"
        )
        // Pre-fills the comment with the saved caption, so confirming without edits keeps it
        // unchanged.
        requireView().findViewById<AppCompatEditText>(R.id.comment_edit_text).apply {
            setText(page?.caption)
        }

        requireView().findViewById<AppCompatImageView>(R.id.add_photo_image).apply {
            setOnClickListener {
                onAddPhotoClicked(it)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.photos_list).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = PhotoListAdapter().also { adapter: PhotoListAdapter ->
                val paths = ArrayList<String>()

                // The page holds at most one image path, so the list starts with zero or one
                // entries. It is hidden when empty, so no blank strip takes space.
                val imagePath = page?.imagePath
                val hasImage = page != null && !imagePath.isNullOrEmpty()
                if (hasImage) {
                    paths.add(page!!.imagePath!!)
                    requireView().findViewById<RecyclerView>(R.id.photos_list).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.photos_list).visibility = View.GONE
                }
                adapter.photoPaths = paths
            }
        }

        // The adapter gets the answer limit, with 1 when no card record was found. It also gets
        // the answer options for the page's remoteId and a mutable copy of the page's saved aeIds
        // as the starting selection.
        requireView().findViewById<RecyclerView>(R.id.answers_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = KnsDocumentRecordsAnswerAdapter(
                cardRecord?.maxAnswers ?: 1,
                viewModel.getRecordsByType(page?.remoteId!!),
                page!!.aeIds.toMutableList()
            )
        }

        requireView().findViewById<AppCompatButton>(R.id.confirm_button).apply {
            setOnClickListener {
                onConfirmClicked(page, it)
            }
        }
    }

    /**
     * Reads all values back from the views rather than from fields, so it always sees the current
     * adapter state and comment text.
     */
    private fun onConfirmClicked(
        page: ControlDocument?,
        view: View
    ) {
        val answers = requireView().findViewById<RecyclerView>(R.id.answers_list)
        val adapter = answers.adapter as KnsDocumentRecordsAnswerAdapter
        val selectedIds = adapter.selectedAeIdList

        // A selection is required: the list starts from the saved answers, so an empty one means
        // they were all cleared
        if (selectedIds.isEmpty()) {
            Toast.makeText(
                activity, getString(R.string.please_select_variant),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        if (page != null) {
            // The selection is copied into a new RealmList, because the page's aeIds field is of
            // that type.
            val records = RealmList<Int>()
            records.addAll(selectedIds)
            page.aeIds = records
            page.updateTimestamp()

            page.caption = requireView().findViewById<AppCompatEditText>(R.id.comment_edit_text).text.toString()
                .trim()

            val adapter = requireView().findViewById<RecyclerView>(R.id.photos_list)
                .adapter as PhotoListAdapter
            // Joins the adapter's paths with the default ", " separator. With a single photo the
            // stored value is just that path.
            page.imagePath = adapter.photoPaths.joinToString()

            page.width = LocationPreference.latitude
            page.height = LocationPreference.longitude

            // Persisting comes after every field is set, so one save stores the whole edit before
            // the screen closes.
            viewModel.persistDocument()

            navHostFragment.navController.navigateUp()
        }
    }

    private fun onAddPhotoClicked(view: View?) {
        launchPhotoPicker()
    }

    private fun launchPhotoPicker() {
        EasyImage.l(this, 0)
    }

    /**
     * EasyImage checks the request and result codes and then calls one of the callbacks below on
     * error or success.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        EasyImage
            .handleActivityResult(requestCode, resultCode, data, activity,
                object : DefaultCallback() {
                    // The error is shown through the hosting activity's dialog. This cast assumes
                    // the host is a BaseNfcActivity.
                    override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource?, type: Int) {
                        (activity as BaseNfcActivity).showErrorDialog(
                            getString(R.string.add_photo),
                            getString(R.string.photo_pick_error)
                        )
                    }

                    // Only the first picked file is used and passed to replacePath. The list is
                    // made visible because it may have been hidden when the page had no image.
                    override fun onImagesPicked(imageFiles: MutableList<File>, source: EasyImage.ImageSource?, type: Int) {
                        val adapter = requireView().findViewById<RecyclerView>(R.id.photos_list)
                            .adapter as PhotoListAdapter
                        adapter.replacePath(imageFiles.get(0).path)
                        requireView().findViewById<RecyclerView>(R.id.photos_list).visibility = View.VISIBLE
                    }

                })
    }
}
