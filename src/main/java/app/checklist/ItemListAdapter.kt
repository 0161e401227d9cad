/*
 * Lists TransportRecord objects from Realm and passes a tapped record to the listener given at
 * construction. The adapter starts with no collection, and the true flag makes it follow changes
 * to one once it is set. Each row is filled through data binding, or blanked when no record is
 * found at its position.
 */
package app.checklist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemListBinding
import app.models.TransportRecord
import io.realm.RealmRecyclerViewAdapter

class ItemListAdapter(private val listener: (TransportRecord) -> Unit) : RealmRecyclerViewAdapter<TransportRecord, ItemListAdapter.ItemViewHolder>(null, true) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = ItemListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        getItem(position)?.let { item ->
            holder.bind(item)
            holder.itemView.setOnClickListener {
                listener(item)
            }
        } ?: holder.clear()
    }

    class ItemViewHolder(private val binding: ItemListBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: TransportRecord) {
            with(binding) {
                this.item = item
                // Applies the binding now instead of on the next frame, so the row has its values
                // before it is measured.
                executePendingBindings()
            }
        }

        fun clear() {
            with(binding) {
                // Every field is reset so a recycled row shows nothing left over from an earlier
                // record.
                idText.text = ""
                stampText.text = ""
                driverText.text = ""
                dateText.text = ""
                pointText.text = ""
                typeText.text = ""
                statusText.text = ""
                photoImage.setImageDrawable(null)
            }
        }
    }
}
