/*
 * Lists the points of one task, showing each point's title, whether it is completed and whether it
 * needs locking or unlocking. updateItems replaces the list and redraws it. Tapping a row that is
 * not completed opens CardReaderActivity with the point id, the adapter's stateId and the point's
 * taskState as extras. readOnly greys out the lock/unlock label.
 */
package app.checklist

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.notification.TaskPoint
import app.records.Point
import ua.lorlatec.mox.R
import ua.lorlatec.mox.ui.nfc.card.read.reader.CardReaderActivity
import java.util.ArrayList

/**
 * stateId is sent to every opened reader as "st_id". readOnly only changes how the lock/unlock
 * label looks, not whether rows can be tapped.
 */
class TaskPointAdapter(
    val stateId: Int,
    val readOnly: Boolean
) : RecyclerView.Adapter<TaskPointAdapter.TaskPointViewHolder>() {
    private var items: List<TaskPoint> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TaskPointViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_journal_task_item, parent, false)
        )

    override fun onBindViewHolder(holder: TaskPointViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    fun updateItems(value: List<TaskPoint>) {
        items = value
        notifyDataSetChanged()
    }

    inner class TaskPointViewHolder(private val view: View) :
        RecyclerView.ViewHolder(view) {
        fun bind(taskPoint: TaskPoint) {
            val journalTaskItem = view.findViewById<ConstraintLayout>(R.id.journal_task_item)
            // The listener is set on every bind, and setOnClickListener makes the view clickable
            // again. The state branch below must therefore run after it, so that it can turn a
            // completed row back off.
            journalTaskItem.setOnClickListener {
                val intent = Intent(journalTaskItem.context, CardReaderActivity::class.java).apply {
                    putExtra("point_id", taskPoint.pointId)
                    putExtra("st_id", stateId)
                    putExtra("state", taskPoint.taskState)
                }
                journalTaskItem.context.startActivity(intent)
            }
            val titleTextView: AppCompatTextView = view.findViewById(R.id.journal_task_title)
            // The title comes from the Point with this pointId; when none is found the title is
            // empty.
            val point: Point? = Point.findByPointId(taskPoint.pointId)
            titleTextView.text = point?.title
            val arrow = view.findViewById<AppCompatImageView>(R.id.journal_arrow)
            val stateText: AppCompatTextView = view.findViewById(R.id.journal_task_completion_state)
            // 1: completed, 0: not completed
            when (taskPoint.state) {
                // A completed row takes no taps and loses its arrow.
                1 -> {
                    stateText.setText(R.string.completed)
                    stateText.setBackgroundResource(R.drawable.bg_element_completed)
                    journalTaskItem.isClickable = false
                    journalTaskItem.isFocusable = false
                    arrow.visibility = View.GONE
                }
                0 -> {
                    stateText.setText(R.string.not_completed)
                    stateText.setBackgroundResource(R.drawable.bg_element_uncompleted)
                    journalTaskItem.isClickable = true
                    journalTaskItem.isFocusable = true
                    arrow.visibility = View.VISIBLE
                }
            }
            val stateTextView: AppCompatTextView = view.findViewById(R.id.journal_task_state)
            // 0: unlock needed, 1: lock needed
            when (taskPoint.taskState) {
                0 -> {
                    stateTextView.setText(R.string.need_unlock)
                }
                1 -> {
                    stateTextView.setText(R.string.need_lock)
                }
            }
            // Runs after the label text is set, so a read-only row shows its lock or unlock label
            // in white on the inactive background.
            if (readOnly) {
                stateTextView.setTextColor(stateTextView.resources.getColor(R.color.white))
                stateTextView.setBackgroundResource(R.drawable.bg_element_inactive)
            }
        }
    }
}
