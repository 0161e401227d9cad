/*
 * Shows a list of answer options, each with a check mark, and keeps the chosen option ids in
 * selectedAeIdList, which the caller passes in and can read back. When maxSelectable is 1, a tap
 * makes that option the only choice. Otherwise a tap toggles the option, as long as the number
 * chosen stays within maxSelectable. checkImages tracks which shown check marks are visible, and
 * each bind re-syncs it with selectedAeIdList so that reused rows stay in step.
 */
package app.checklist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import kns.AnswerOption
import ua.lorlatec.mox.R

class AnswersAdapter(
    private val maxSelectable: Int,
    private val answersList: List<AnswerOption>,
    val selectedAeIdList: MutableList<Int>
) : RecyclerView.Adapter<AnswersAdapter.AnswerViewHolder>() {

    /**
     * Check-mark views now shown as selected; single-select mode hides all of them before it marks
     * the new one.
     */
    private var checkImages = mutableListOf<AppCompatImageView>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AnswerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_kns_answer, parent, false)
        )

    override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {
        holder.bind(answersList[position])
    }

    override fun getItemCount(): Int = answersList.size

    inner class AnswerViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(answer: AnswerOption) {
            val checkImage = view.findViewById<AppCompatImageView>(R.id.imv_check)
            view.setOnClickListener {
                // Single-select: the tapped option replaces any earlier choice, even when it was
                // already the one chosen.
                if (maxSelectable == 1) {
                    for (image in checkImages) {
                        image.visibility = View.INVISIBLE
                    }
                    checkImages.clear()
                    checkImages.add(checkImage)
                    checkImage.visibility = View.VISIBLE
                    selectedAeIdList.clear()
                    selectedAeIdList.add(answer.id!!)
                } else {
                    if (checkImages.contains(checkImage)) {
                        checkImage.visibility = View.INVISIBLE
                        checkImages.remove(checkImage)
                        // On a MutableList<Int> this removes the id value, not the element at that
                        // index.
                        selectedAeIdList.remove(answer.id!!)
                    } else {
                        // With maxSelectable 3 and two ids chosen, a third tap adds (2 < 3) and a
                        // fourth shows the toast (3 is not < 3). With maxSelectable 0 or less,
                        // every new choice is refused.
                        if (selectedAeIdList.size < maxSelectable) {
                            checkImages.add(checkImage)
                            checkImage.visibility = View.VISIBLE
                            selectedAeIdList.add(answer.id!!)
                        } else {
                            Toast.makeText(
                                view.context,
                                view.context.getString(R.string.reached_max_quantity_of_anwers),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
            // Runs after the listener is set, and makes the reused view's check mark and its entry
            // in checkImages match this answer's selection.
            answer.run {
                if (id != null && selectedAeIdList.contains(id!!)) {
                    checkImage.visibility = View.VISIBLE
                    if (!checkImages.contains(checkImage)) checkImages.add(checkImage)
                } else {
                    checkImage.visibility = View.INVISIBLE
                    checkImages.remove(checkImage)
                }
            }
            val answerTextView: AppCompatTextView = view.findViewById(R.id.txv_answer)
            answerTextView.text = answer.text
            val descriptionTextView: AppCompatTextView =
                view.findViewById(R.id.txv_answerDescription)
            descriptionTextView.text = answer.description
        }
    }
}
