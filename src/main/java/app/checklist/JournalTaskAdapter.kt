/*
 * Lists journal notifications, each as a row with its body text, its creation time and a
 * collapsible nested list of task points. setTasks swaps in a whole new list and redraws every
 * row. Each bind builds a fresh TaskPointAdapter from the notification's stID, isDeleted flag and
 * bodyData, then collapses the nested list. The arrow button toggles the list, and the list's own
 * visibility is the only record of whether it is open.
 */
package app.checklist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.notification.Notification
import ua.lorlatec.mox.R
import app.util.DeviceUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class JournalTaskAdapter : RecyclerView.Adapter<JournalTaskAdapter.JournalTaskViewHolder>() {
    private var tasks: List<Notification> = ArrayList()
    /**
     * One formatter, built on first use and shared by all rows; the pattern gives a two-digit day
     * and month, a four-digit year and 24-hour time in the default locale.
     */
    val dateFormat by lazy { SimpleDateFormat("dd.MM.yyyy HH:mm") }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        JournalTaskViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_journal_task, parent, false)
        )

    override fun onBindViewHolder(holder: JournalTaskViewHolder, position: Int) {
        // getOrNull gives null for a position outside the list, and bind then shows an empty title
        // and the current time.
        holder.bind(tasks.getOrNull(position))
    }

    override fun getItemCount() = tasks.size

    fun setTasks(value: List<Notification>){
        tasks = value
        notifyDataSetChanged()
    }

    inner class JournalTaskViewHolder(private val view: View) :
        RecyclerView.ViewHolder(view) {

        fun bind(value: Notification?) {
            view.findViewById<AppCompatTextView>(R.id.journal_task_title).text = value?.body
            view.findViewById<AppCompatTextView>(R.id.journal_task_date).text =
                dateFormat.format(value?.created ?: Date(System.currentTimeMillis()))
            val taskListRecyclerView: RecyclerView =
                view.findViewById(R.id.journal_task_recyclerView)
            // isDeleted becomes the nested adapter's readOnly flag; for a null notification the
            // nested list gets no adapter.
            val adapter = value?.let {
                TaskPointAdapter(value.stID, value.isDeleted).also { adapt ->
                    adapt.updateItems(DeviceUtils.realmToArrayList(value.bodyData))
                }
            }
            taskListRecyclerView.adapter = adapter
            taskListRecyclerView.layoutManager = LinearLayoutManager(taskListRecyclerView.context)
            val imageView = view.findViewById<AppCompatImageView>(R.id.journal_task_expand)
            // A recycled row starts collapsed, as a new one does.
            taskListRecyclerView.visibility = View.GONE
            imageView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24)
            imageView.setOnClickListener {
                toggleTaskList(taskListRecyclerView, imageView, this, it)
            }
        }

        private fun toggleTaskList(
            taskRecyclerView: RecyclerView, view: AppCompatImageView,
            journalTaskViewHolder: JournalTaskViewHolder, it: View,
        ) {
            // GONE means collapsed, so this opens the list with the up arrow; any other visibility
            // collapses it with the down arrow.
            if (taskRecyclerView.visibility == View.GONE) {
                taskRecyclerView.visibility = View.VISIBLE
                view.setImageDrawable(
                    journalTaskViewHolder.itemView.context.getDrawable(R.drawable.ic_baseline_keyboard_arrow_up_24)
                )
            } else {
                taskRecyclerView.visibility = View.GONE
                view.setImageDrawable(
                    journalTaskViewHolder.itemView.context.getDrawable(R.drawable.ic_baseline_keyboard_arrow_down_24)
                )
            }
        }
    }
}
