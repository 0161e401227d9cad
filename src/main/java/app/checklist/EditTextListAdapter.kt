/*
 * Shows a list of strings as one editable text row per entry and keeps the list in step with
 * typing. Each row gets a single watcher when it is created, and the watcher copies the field's
 * whole text into items at the row's current position on every change. Binding reads the entry
 * back into the field. The remove button is made visible only when the adapter is editable; it
 * drops the entry and rebinds the rows after it. Because items is the very list passed in, edits
 * and replaceItems also change the caller's list.
 */
package app.checklist

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import ua.lorlatec.mox.R

class EditTextListAdapter(data: ArrayList<String>, private val editable: Boolean, private val mLayoutId: Int) : RecyclerView.Adapter<EditTextListAdapter.EditTextViewHolder>() {

    /**
     * Copies the new entries into the same list object instead of swapping it, so the watchers and
     * the caller keep sharing one list, then redraws every row.
     */
    fun replaceItems(list: ArrayList<String>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun addEmptyItem() {
        items.add("")
        notifyItemInserted(items.size - 1)
    }
    class EditTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val editText: AppCompatEditText = itemView.findViewById(R.id.itemEditText)
        val removeButton: AppCompatImageView = itemView.findViewById(R.id.removeItemBtn)
    }

    class EditTextWatcher(private val holder: EditTextViewHolder, private val adapter: EditTextListAdapter, private val editTextHolder: EditTextViewHolder) : TextWatcher {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (holder.bindingAdapterPosition != RecyclerView.NO_POSITION) {
                // Writes the whole current text, not just the changed span, so the entry always
                // matches the field.
                adapter.items.set(holder.bindingAdapterPosition, editTextHolder.editText.text.toString())
            }
        }

        override fun afterTextChanged(editable: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }
    }

    val items = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditTextViewHolder {
        val itemView = LayoutInflater
                .from(parent.context)
                .inflate(mLayoutId, parent, false)

        // One watcher per row, attached once; a bind's setText writes the same value back.
        return EditTextViewHolder(itemView).apply { editText.addTextChangedListener(EditTextWatcher(this, this@EditTextListAdapter, this)) }
    }

    override fun onBindViewHolder(viewHolder: EditTextViewHolder, position: Int) {
        viewHolder.editText.apply {
            setText(items[viewHolder.bindingAdapterPosition])
        }

        if (editable)
            viewHolder.removeButton.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    if (viewHolder.bindingAdapterPosition != RecyclerView.NO_POSITION) {
                        viewHolder.editText.clearFocus()
                        items.removeAt(viewHolder.bindingAdapterPosition)
                        notifyItemRemoved(viewHolder.bindingAdapterPosition)
                        // Rows after the removed one are rebound so their fields show the entries
                        // that moved up a place.
                        notifyItemRangeChanged(viewHolder.bindingAdapterPosition, items.size)
                    }

                }

        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
