/*
 * Shows a list of strings as read-only text rows; assigning items replaces the list and redraws
 * every row.
 */
package app.checklist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TextItemBinding

class TextAdapter : RecyclerView.Adapter<TextAdapter.TextViewHolder>() {

    var items: List<String> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val binding = TextItemBinding.inflate(LayoutInflater.from(parent.context))
        return TextViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        holder.bind(items.getOrNull(position))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class TextViewHolder(private val mBinding: TextItemBinding) : RecyclerView.ViewHolder(mBinding.root) {

        fun bind(text: String?) {
            with(mBinding.text) {
                // A null text, which getOrNull gives for a position past the end, shows as an
                // empty row.
                this.text = text
            }
        }
    }
}
