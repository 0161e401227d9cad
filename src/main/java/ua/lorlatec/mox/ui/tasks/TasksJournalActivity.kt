/*
 * Lists journal tasks in a RecyclerView and lets the user sort or filter them. The view model's
 * journal LiveData drives the list: each emission stops the refresh spinner and either fills the
 * adapter or, when empty, clears it and shows the empty text. Swipe-to-refresh, onResume and the
 * menu items only ask the view model for a new query (ascending, descending or a picked date
 * range), and the observer then shows whatever comes back.
 */
package ua.lorlatec.mox.ui.tasks

import android.os.Bundle
import android.text.format.DateUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.checklist.JournalTaskAdapter
import ua.lorlatec.mox.R.id as ViewIds
import com.google.android.material.datepicker.MaterialDatePicker
import java.util.ArrayList
import java.util.Date
import ua.lorlatec.mox.R

class TasksJournalActivity : BaseTasksActivity(R.layout.activity_notifications) {
    /**
     * Scoped to this activity, so the view model and its journal survive configuration changes.
     */
    private val viewModel: TasksJournalViewModel by viewModels()
    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves exactly like back.
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val journalTaskAdapter = JournalTaskAdapter()
        findViewById<RecyclerView>(ViewIds.tasksList).apply {
            adapter = journalTaskAdapter
            layoutManager = LinearLayoutManager(this.context)
        }
        viewModel
            .journal
            .observe(this) {
                findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).run {
                    this.isRefreshing = false
                    // An empty list still resets the adapter, so tasks from an earlier query don't
                    // stay on screen.
                    if(!it.isEmpty()) {
                        journalTaskAdapter.setTasks(it)
                        this@TasksJournalActivity.findViewById<AppCompatTextView>(ViewIds.emptyText).visibility = View.GONE
                    }
                    else {
                        journalTaskAdapter.setTasks(ArrayList())
                        this@TasksJournalActivity.findViewById<AppCompatTextView>(ViewIds.emptyText).visibility = View.VISIBLE
                    }
                }
            }
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).run {
            setOnRefreshListener {
                // A swipe always reloads with readNotificationsDateDesc, whatever filter was
                // chosen from the menu.
                viewModel.readNotificationsDateDesc()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_filters, menu)
        return true
    }

    /**
     * The three filter items return true. Any other item returns false so the system keeps
     * handling it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.menu_filters_date_asc -> {
                viewModel.readNotificationsDateAsc()
            }
            R.id.menu_filters_date_desc -> {
                viewModel.readNotificationsDateDesc()
            }
            R.id.menu_filters_date_range -> {
                MaterialDatePicker.Builder.dateRangePicker()
                    .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                    .build().run {
                        // The picker gives each day as the millisecond value of its start. Adding
                        // one day moves the end past the last picked day, so that day's tasks fall
                        // inside the range.
                        addOnPositiveButtonClickListener {
                            // the end date is extended by one day in ms
                            viewModel.readNotificationsInDateRange(
                                Date(it.first),
                                Date(it.second + DateUtils.DAY_IN_MILLIS))
                        }
                        // The picker's own toString() serves as the fragment tag.
                        show(this@TasksJournalActivity.supportFragmentManager, toString())
                    }
            }
            else -> return false
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen reloads with the descending query, so a menu choice does not
        // outlast leaving the screen. After that, updateNotificationsReceived is called.
        viewModel.readNotificationsDateDesc()
        viewModel.updateNotificationsReceived()
    }
}
