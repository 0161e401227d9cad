package app.checklist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.document.Document
import app.document.Page
import kns.KnsDocument
import kns.AnswerOption
import ua.lorlatec.mox.R

class KnsRecordAdapter(
    private val knsControlDocument: Document,
    private val clickListener: (rec: Page) -> Unit
) : RecyclerView.Adapter<KnsRecordAdapter.KnsRecordViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        KnsRecordViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_kns_document_record, parent, false
            )
        )

    override fun onBindViewHolder(holder: KnsRecordViewHolder, position: Int) {
        // A null page skips bind, so the recycled row keeps its old content.
        knsControlDocument.pages[position]?.let { holder.bind(it) }
    }

    override fun getItemCount(): Int = knsControlDocument.pages.size

    inner class KnsRecordViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(knsCheckDocumentRecord: Page) {
            view.setOnClickListener {
                // records can only be edited while the document is in progress
                if (knsControlDocument.revision == 0) {
                    clickListener(knsCheckDocumentRecord)
                }
            }
            val questionText: AppCompatTextView = view.findViewById(R.id.txv_question)
            // With no remoteId or no matching question, the text stays empty.
            questionText.text = ""
            knsCheckDocumentRecord.remoteId?.let { qeId ->
                KnsDocument.find(qeId)?.let { knsQuestion ->
                    questionText.text = knsQuestion.question
                }
            }

            view.findViewById<AppCompatImageView>(R.id.imv_icon).run {
                // The edit icon shows only while the document is in progress (revision 0).
                visibility = if (knsControlDocument.revision == 0) {
                    View.VISIBLE
                } else View.GONE
            }
            val answerTextView: AppCompatTextView = view.findViewById(R.id.txv_answer)
            if (knsCheckDocumentRecord.aeIds.isNotEmpty()) {
                // Each answer id is resolved against the page's question. A missing remoteId or option
                // joins in as the text "null".
                val answers = knsCheckDocumentRecord.aeIds.map {
                    knsCheckDocumentRecord.remoteId?.let { qeId -> AnswerOption.find(qeId, it) }
                }.map { it?.text }
                val text = answers.joinToString("\n\n")
                answerTextView.text = text
                answerTextView.setTextColor(view.context.getColor(R.color.primary_dark))
                answerTextView.visibility = View.VISIBLE
            } else {
                // With no answers, a page whose question is not required (synced false) says so,
                // and a required one hides the field.
                if (!knsCheckDocumentRecord.synced) {
                    answerTextView.text = view.context.getString(R.string.no_mandatory)
                    answerTextView.setTextColor(view.context.getColor(R.color.accent))
                    answerTextView.visibility = View.VISIBLE
                } else {
                    answerTextView.visibility = View.GONE
                }
            }
        }
    }
}
