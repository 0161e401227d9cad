/*
 * Robolectric tests of the tasks journal screen. Each test builds Notification objects with task,
 * passes them to Notification.mergeNotification, launches TasksJournalActivity and waits until the
 * tasksList adapter holds them. The first test checks the row order by default, after the
 * ascending-date menu item and under a date-range filter, then checks the Swat_TaskReceived posts
 * ApiServer kept. The second clicks a task's first point and checks the extras of the intent
 * started for CardReaderActivity.
 */
package ua.lorlatec.mox.ui.tasks

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.notification.Notification
import app.notification.TaskPoint
import io.realm.RealmList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import stubs.server.ApiServer
import ua.lorlatec.mox.R
import ua.lorlatec.mox.ui.ScreenTest
import ua.lorlatec.mox.ui.nfc.card.read.reader.CardReaderActivity
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TasksJournalActivityTest : ScreenTest() {
    /**
     * Created is set daysAgo whole days (86,400,000 ms each) before now. The single point gets
     * pointId 70 + id and taskState 1, so task(4, 0) carries point 74.
     */
    private fun task(id: Int, daysAgo: Int) = Notification().apply {
        stID = id; body = "Task $id"; created = Date(System.currentTimeMillis() - daysAgo * 86_400_000L)
        bodyData = RealmList<TaskPoint>().apply { add(TaskPoint().apply { pointId = 70 + id; taskState = 1 }) }
    }

    /**
     * Rows get view holders only once they are laid out, so the list is measured and laid out at
     * 480 x 2000 px first. The !! fails for any row that falls outside that height.
     */
    private fun RecyclerView.titles(): List<String> {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 2000)
        return (0 until adapter!!.itemCount).map {
            findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.journal_task_title).text.toString()
        }
    }

    @Test
    fun tasksAreListedByDateAndTheirReceiptsSent() {
        listOf(task(1, 3), task(2, 1), task(3, 10)).forEach(Notification::mergeNotification)
        val activity = Robolectric.buildActivity(TasksJournalActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.tasksList)
        waitFor { list.adapter!!.itemCount == 3 }
        // The default order is newest first: Task 2 (1 day ago), Task 1 (3 days ago), Task 3 (10
        // days ago).
        assertEquals(listOf("Task 2", "Task 1", "Task 3"), list.titles())

        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_filters_date_asc))
        waitFor { list.titles() == listOf("Task 3", "Task 1", "Task 2") }
        val day = 86_400_000L
        // The range runs from 4 days ago to 2 days ago, so only Task 1, created 3 days ago, is
        // left.
        ViewModelProvider(activity)[TasksJournalViewModel::class.java]
            .readNotificationsInDateRange(Date(System.currentTimeMillis() - 4 * day), Date(System.currentTimeMillis() - 2 * day))
        waitFor { list.titles() == listOf("Task 1") }

        // Each unconfirmed task's receipt goes to the server and the task is marked
        waitFor { ApiServer.posts("Swat_TaskReceived").size == 3 && Notification.getUnconfirmed().isEmpty() }
        assertEquals("test-device-01", ApiServer.posts("Swat_TaskReceived")[0].get("DeviceID").asString)
    }

    @Test
    fun aTaskPointOpensTheReaderWithItsPointTaskAndState() {
        Notification.mergeNotification(task(4, 0))
        val activity = Robolectric.buildActivity(TasksJournalActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.tasksList)
        waitFor { list.adapter!!.itemCount == 1 }
        // Called only to lay out the list, so that the first row's view holder exists.
        list.titles()
        val points = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.journal_task_recyclerView)
        // Made visible and laid out by hand so that its first point's view holder exists to be
        // clicked.
        points.visibility = View.VISIBLE
        points.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        points.layout(0, 0, 480, 800)
        points.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.journal_task_item).performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CardReaderActivity::class.java.name, intent.component?.className)
        // 74 is 70 + 4 from task, 4 is the task's stID and 1 is its point's taskState.
        assertEquals(listOf(74, 4, 1), listOf(intent.getIntExtra("point_id", 0), intent.getIntExtra("st_id", 0), intent.getIntExtra("state", 0)))
    }
}
