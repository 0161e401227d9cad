/*
 * Shows up to maxItems strings as editable rows and writes each edit back into texts. Every view
 * holder owns one watcher, which is detached while a bind sets the field's text and attached again
 * afterwards, so filling a row never writes into the list. A row's remove button detaches that
 * watcher, drops the entry and reports the removal. The watcher then stays off until the recycled
 * holder is bound again. Assigning texts replaces the whole list and redraws every row.
 */
package app.checklist

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.EditableItemBinding

class EditableAdapter(private val maxItems: Int) : RecyclerView.Adapter<EditableAdapter.EditableViewHolder>() {

    var texts = ArrayList<String>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun addEmptyItem() {
        // Adds nothing once the cap is reached: with maxItems 3 and three entries, a call leaves
        // the list unchanged.
        if (texts.size < maxItems) {
            texts.add("")
            notifyItemInserted(texts.size - 1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditableViewHolder {
        val binding = EditableItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return EditableViewHolder(binding)
    }

    override fun onBindViewHolder(holder: EditableViewHolder, position: Int) {
        holder.bind(texts.getOrNull(position))
    }

    override fun getItemCount(): Int {
        return texts.size
    }

    inner class EditableViewHolder(private val mBinding: EditableItemBinding) : RecyclerView.ViewHolder(mBinding.root) {
        // One watcher per row, so each bind and the remove button detach the only one attached.
        private val watcher = ItemTextWatcher(this@EditableAdapter, this)

        fun bind(text: String?) {
            with(mBinding.editText) {
                removeTextChangedListener(watcher)
                setText(text)
                addTextChangedListener(watcher)
            }
            with(mBinding.removeButton) {
                setOnClickListener {
                    if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                        mBinding.editText.apply {
                            removeTextChangedListener(watcher)
                            clearFocus()
                        }
                        texts.removeAt(bindingAdapterPosition)
                        this@EditableAdapter.notifyItemRemoved(bindingAdapterPosition)
                    }
                }
            }
        }
    }

    //writes the edited text back into the list
    class ItemTextWatcher(private val adapter: EditableAdapter, private val holder: EditableViewHolder) : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            // Uses the holder's position at the moment of the edit, so the text still lands on the
            // right entry after rows above it were removed.
            adapter.texts[holder.bindingAdapterPosition] = editable.toString()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }
}
