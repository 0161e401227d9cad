/*
 * Shows photo files as rounded thumbnails from a list of paths, opens one at full size on tap and
 * offers to delete it on long press. Glide loads each file with the shared options into the row's
 * image. Deletion removes the list entry only after the file itself was deleted, so a photo still
 * on disk stays in the list. addPath appends and replacePath leaves exactly one path; both, like
 * assigning photoPaths, redraw every row.
 */
package app.checklist

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.PhotoItemBinding
import dialogs.AlertBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import java.io.File
import ua.lorlatec.mox.R
import ua.lorlatec.mox.ui.photo.PhotoActivity

class PhotoAdapter : RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>() {

    /**
     * Crops to fill the view first, then rounds the corners by 16, so the rounding applies to the
     * cropped image.
     */
    val requestOptions = RequestOptions().transform(CenterCrop(), RoundedCorners(16))

    var photoPaths = arrayListOf<String>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun addPath(filePath: String) {
        photoPaths.add(filePath)
        notifyDataSetChanged()
    }

    fun replacePath(filePath: String) {
        photoPaths.clear()
        photoPaths.add(filePath)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val binding = PhotoItemBinding.inflate(LayoutInflater.from(parent.context))
        return PhotoViewHolder(binding, parent.context)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        holder.bind(position, photoPaths.getOrNull(position))
    }

    override fun getItemCount(): Int {
        return photoPaths.size
    }

    /**
     * Keeps the parent's context to open the viewer, build the dialog and load images.
     */
    inner class PhotoViewHolder(private val mBinding: PhotoItemBinding, private val context: Context) : RecyclerView.ViewHolder(mBinding.root) {

        fun bind(position: Int, path: String?) {

            mBinding.image.setOnClickListener {
                val intent = Intent(context, PhotoActivity::class.java).apply {
                    // The viewer receives the path captured at bind time under image_path.
                    putExtra("image_path", path)
                }
                context.startActivity(intent)
            }

            mBinding.image.setOnLongClickListener {
                AlertBuilder(context)
                        .title(R.string.photo)
                        .message(R.string.erase_photo_question)
                        .cancelable(true)
                        .positiveText(context.getString(R.string.yes))
                        .onPositive {
                            val tempFile = File(path)
                            //try to delete photo file
                            if (tempFile.delete()) {
                                // The row's position now, not the one it was bound at: rows
                                // after a removed one move up without a rebind.
                                val at = bindingAdapterPosition
                                photoPaths.removeAt(at)
                                notifyItemRemoved(at)
                            }
                        }
                        .show()
                // Returning true consumes the long press, so the tap listener does not also fire.
                true
            }

            // Glide.with(context) ties the load to that context's lifecycle.
            Glide.with(context)
                    .load(File(path))
                    .apply(requestOptions)
                    .into(mBinding.image)
        }
    }
}
