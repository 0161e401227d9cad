/*
 * Lets the user choose a vehicle from a searchable list, attach photos, and then wait for a card
 * write whose outcome is reported in a dialog. View-model LiveData streams drive the screen. The
 * vehicle list rebuilds the picker dialog, photo records rebuild the thumbnail row, status strings
 * drive the status line, and the write result closes the progress dialog. Clicks go through one
 * onClick. The vehicle row opens the picker, the photo button starts image picking, and the write
 * button activates the view model and shows a cancelable wait dialog. Picked images return through
 * onActivityResult to the view model, and long-pressing a thumbnail offers to delete its file and
 * record.
 */
package ua.lorlatec.mox.ui.nfc.card.write.transport

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import android.widget.Button
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.base.TagViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import dialogs.AlertBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.models.PhotoRecord
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import app.records.Vehicle
import app.search.SearchDialog
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.dao.CardReadWriteResult
import ua.lorlatec.mox.ui.custom.TwoLinesItemView
import ua.lorlatec.mox.ui.photo.PhotoActivity
import app.util.toArrayList
import java.io.File

class WriteTransportActivityWrite : WriteTransportBase(R.layout.write_transport_activity_layout),
    View.OnClickListener {

    /**
     * The view model is scoped to this activity and is also the tag view model handed to the base
     * class.
     */
    private val viewModel by viewModels<WriteTransportViewModel>()
    /**
     * This stays null until the first vehicle list arrives, so until then a tap on the vehicle row
     * does nothing because of the safe call in onClick.
     */
    private var pickerDialog: SearchDialog<Vehicle>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loads the default vehicle off the main thread, and its results arrive through the
        // LiveData observed below.
        viewModel.let { vm -> lifecycleScope.launch(Dispatchers.IO) { vm.loadDefaultTransport() } }

        // Each new vehicle list replaces the picker dialog rather than updating the existing one.
        viewModel.transports.observe(this) { showSearchResults(it) }
        viewModel.records.observe(this) { onPhotosChanged(it) }
        viewModel.result.observe(this) { onWriteResult(it) }
        viewModel.message.observe(this) { onStatusChanged(it) }

        // One listener serves all three views, and onClick tells them apart by identity.
        listOf<View>(
            transportItemView,
            addPhotoButton,
            writeCardButton,
        ).forEach { it.setOnClickListener(this) }
    }

    // WriteTransportBase implementation
    override fun getTagViewModel(): TagViewModel = viewModel

    /**
     * These getters call findViewById on every access, so each use looks the view up again rather
     * than caching it.
     */
    private val transportItemView get() = findViewById<TwoLinesItemView>(R.id.transportItemView)
    private val addPhotoButton get() = findViewById<Button>(R.id.addPhotoButton)
    private val writeCardButton get() = findViewById<Button>(R.id.writeCardButton)
    private val photosLayout get() = findViewById<LinearLayout>(R.id.photosLayout)
    private val statusTextView get() = findViewById<TextView>(R.id.statusTextView)

    /**
     * Both buttons are shown or hidden together once a vehicle has been chosen.
     */
    fun setButtonsVisible(visible: Boolean) {
        writeCardButton.isVisible = visible
        addPhotoButton.isVisible =  visible
    }

    private fun showSearchResults(items: List<Vehicle>) {

        val hint = getString(R.string.search_dots)

        // In the selection callback, the selection itself runs on IO, while the label, buttons and
        // dialog closing run on the Main dispatcher because views may only be touched on the UI
        // thread.
        pickerDialog = SearchDialog(this, hint, "", null, items.toArrayList()) { dialog, item, _ ->
            lifecycleScope.launch(Dispatchers.IO) { viewModel.selectTransport(item) }
            lifecycleScope.launch(Dispatchers.Main) {
                addPhotoButton.visibility = View.VISIBLE
                transportItemView.subText = item.title
                setButtonsVisible(true)
                dialog.cancel()
            }
        }
    }

    private fun onPhotosChanged(photos: List<PhotoRecord>) {
        // Rendering goes through a Main coroutine so the view work runs on the UI thread.
        lifecycleScope.launch(Dispatchers.Main) {
            showPhotos(photos)
        }
    }

    private fun showPhotos(photos: List<PhotoRecord>) {

        val container: LinearLayout = photosLayout
        // The row is cleared first so that a new record list replaces the thumbnails instead of
        // adding to them.
        container.removeAllViews()

        for (photo in photos) {
            // Records with a blank path get no thumbnail, so three records with one blank path
            // show two images.
            if (photo.photo.isBlank()) continue

            val image = AppCompatImageView(this).apply {
                // sizeMultiplier 0.1 loads each image at a tenth of the target size, so a
                // 400-pixel target is decoded at 40 pixels.
                Glide.with(this@WriteTransportActivityWrite)
                    .load(photo.photo)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).sizeMultiplier(0.1f))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(this)

                setPadding(16, 0, 16, 0)
                // The path is stored in the view's tag so the click handlers can recover which
                // file the thumbnail shows.
                setTag(R.id.imageView, photo.photo)
                setOnClickListener { onPhotoClick(this, it) }
                setOnLongClickListener { onPhotoLongClick(this, it) }

                // Resolves the theme's borderless selectable background so that taps on thumbnails
                // give visual feedback.
                val value = TypedValue()
                context.theme.resolveAttribute(
                    android.R.attr.selectableItemBackgroundBorderless, value, true
                )
                setBackgroundResource(value.resourceId)
            }

            container.addView(image)
        }
    }

    private fun onPhotoClick(imageView: AppCompatImageView, v: View) {
        // The cast holds because showPhotos always sets a String tag under this key.
        val path = imageView.getTag(R.id.imageView) as String
        openPhotoPreview(path)
    }

    private fun onPhotoLongClick(imageView: AppCompatImageView, v: View): Boolean {
        val path = imageView.getTag(R.id.imageView) as String
        confirmErasePhoto(path)
        // Returning true consumes the long press.
        return true
    }

    private fun openPhotoPreview(imagePath: String) {
        val intent = Intent(this, PhotoActivity::class.java).apply {
            // The preview activity receives the path under the "image_path" extra.
            putExtra("image_path", imagePath)
        }
        startActivity(intent)
    }

    private fun openPhotoPicker() {
        EasyImage.k(this, 0)
    }

    fun onPhotoPicked(uri: String) {
        viewModel.savePhoto(uri)
    }

    private fun onWriteResult(result: CardReadWriteResult) {
        // The wait state ends and the progress dialog closes first, and then the outcome is shown
        // under the transport title using the message resource carried by the result.
        viewModel.deactivate()
        dismissProgressDialog()

        if (result.isSuccess) {
            val header = getString(R.string.transport)
            val text = getString(result.stringResId)
            showSuccessDialog(title = header, message = text)
        } else {
            val header = getString(R.string.transport)
            val text = getString(result.stringResId)
            showErrorDialog(title = header, message = text)
        }
    }

    private fun onStatusChanged(status: String) {
        setStatusText(status)
    }

    private fun confirmErasePhoto(photoUri: String) {

        AlertBuilder(this).setTitle(R.string.photo).setMessage(R.string.erase_photo_question)
            .setCancelable(false).setPositiveText(getString(R.string.yes)).setButtonListener {
                // The positive button erases the photo and the negative button cancels.
                erasePhotoFile(photoUri)
            }.setNegativeText(getString(R.string.no)).setButtonListener { cancelErase() }.show()
    }

    // Removes the photo file, then its stored record, and reloads the records
    private fun erasePhotoFile(photoUri: String) {
        // The record is removed and the list reloaded only if the file was deleted, so a failed
        // delete leaves both the file and the record in place.
        dismissNfcDialog()
        val file = File(photoUri)
        if (file.delete()) {
            PhotoRecord.deletePhoto(photoUri)
            viewModel.refreshRecords()
        }
    }

    private fun cancelErase() {
        dismissNfcDialog()
    }

    private fun cancelCardWait(dialog: DialogInterface) {
        // Cancelling the wait dialog stops the view model from waiting for a card.
        viewModel.deactivate()
    }

    private fun setStatusText(message: String) {
        val status: TextView = statusTextView

        // An empty message hides the status line instead of showing blank text.
        if (message.length > 0) {
            status.text = message
            status.visibility = View.VISIBLE
        } else {
            status.visibility = View.GONE
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // EasyImage interprets the picker result and reports either an error or the picked files
        // through this callback.
        EasyImage.handleActivityResult(
            requestCode, resultCode, data, this,
            object : DefaultCallback() {
                override fun onImagePickerError(error: Exception?, source: EasyImage.ImageSource?, type: Int) {
                    val header = getString(R.string.add_photo)
                    val text = getString(R.string.photo_pick_error)
                    showErrorDialog(title = header, message = text)
                }

                override fun onImagesPicked(imageFiles: List<File>, source: EasyImage.ImageSource?, type: Int) {
                    // Only the first picked file is used, and any others are ignored.
                    onPhotoPicked(imageFiles[0].path)
                }
            }
        )
    }

    override fun onClick(v: View?) {
        if (v == transportItemView) {
            pickerDialog?.show()
        } else if (v == addPhotoButton) {
            openPhotoPicker()
        } else if (v == writeCardButton) {

            // The view model is activated before the wait dialog opens, and it is deactivated
            // again when the dialog is cancelled or a write result arrives.
            viewModel.activate()

            showProgressDialog(
                message = getString(R.string.card_await_dots),
                title = getString(R.string.write_transport_card),
            ).setOnCancelListener { cancelCardWait(it) }
        }
    }
}
