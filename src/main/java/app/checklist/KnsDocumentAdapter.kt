/*
 * Lists documents with their path and notes, a timestamp line and a coloured status taken from
 * revision. Tap and long-press go to callbacks the caller supplies. The long-press callback also
 * gets the row position. removeDocument takes that position to delete the document from storage,
 * drop it from the list and animate its row out.
 */
package app.checklist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.document.Document
import ua.lorlatec.mox.R

class KnsDocumentAdapter(
    private val knsControlDocumentList: MutableList<Document>,
    private val clickListener: (Document) -> Unit,
    private val longClickListener: (Document, Int) -> Boolean
) : RecyclerView.Adapter<KnsDocumentAdapter.KnsDocumentViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        KnsDocumentViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_kns_document, parent, false
            )
        )

    override fun onBindViewHolder(holder: KnsDocumentViewHolder, position: Int) {
        holder.bind(knsControlDocumentList[position], position)
    }

    override fun getItemCount(): Int = knsControlDocumentList.size

    inner class KnsDocumentViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(knsCheckDocument: Document, position: Int) {
            val title: AppCompatTextView = view.findViewById(R.id.txv_titlePoint)
            title.text = "${knsCheckDocument.localPath}\n${knsCheckDocument.notes}"
            // The callback's result is returned, so true consumes the long press and the click
            // that would follow is not delivered.
            view.setOnLongClickListener { longClickListener(knsCheckDocument, position) }
            view.setOnClickListener { clickListener(knsCheckDocument) }
            val date: AppCompatTextView = view.findViewById(R.id.txv_date)
            // Every "T" in title and label becomes a space, so an ISO-style timestamp shows its
            // date and time apart; two spaces separate the two parts.
            date.text =
                "${
                    knsCheckDocument.title
                        .replace("T", " ")
                }  ${knsCheckDocument.label.replace("T", " ")}"
            val stateTextView: AppCompatTextView = view.findViewById(R.id.txv_state)
            // 0: in progress, 2: finished, 1: waiting to be sent
            when (knsCheckDocument.revision) {
                0 -> {
                    stateTextView.setTextColor(view.context.getColor(R.color.red))
                    stateTextView.setText(R.string.in_progress)
                }
                2 -> {
                    stateTextView.setTextColor(view.context.getColor(R.color.primary))
                    stateTextView.setText(R.string.finish)
                }
                1 -> {
                    stateTextView.setTextColor(view.context.getColor(R.color.accent))
                    stateTextView.setText(R.string.waiting_for_send)
                }
            }
        }
    }

    /**
     * The list entry is removed by object equality, while the animation uses the index, so
     * position must be the row's current adapter position.
     */
    fun removeDocument(knsCheckDocument: Document, position: Int) {
        Document.delete(knsCheckDocument)
        knsControlDocumentList.remove(knsCheckDocument)
        notifyItemRemoved(position)
    }
}
