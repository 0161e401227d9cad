/*
 * Drives AnswersAdapter and PhotoAdapter the way a RecyclerView reuses rows, and checks that a
 * reused row acts on the item it shows now, not on one it showed earlier. The answers test rebinds
 * one holder by hand. The photos test lays out a real RecyclerView and deletes through the row's
 * confirmation dialog.
 */
package app.checklist

import android.app.AlertDialog
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import kns.AnswerOption
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import ua.lorlatec.mox.R
import java.io.File

/** The list adapters' rows as a RecyclerView recycles them. */
@RunWith(RobolectricTestRunner::class)
class ChecklistAdaptersTest {
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)

    @Test
    fun aSelectedAnswerRowRecycledForAnotherAnswerSelectsIt() {
        val answers = listOf(1, 2).map { AnswerOption().apply { id = it; text = "answer $it" } }
        val adapter = AnswersAdapter(3, answers, mutableListOf(1))
        // One holder is bound to several positions in turn, as recycling does.
        val row = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 0)
        // After the row is rebound to answer 2, the click must add answer 2 and keep the
        // preselected answer 1, which gives [1, 2].
        adapter.onBindViewHolder(row, 1)
        row.itemView.performClick()
        assertEquals(listOf(1, 2), adapter.selectedAeIdList)
    }

    @Test
    fun aPhotoAfterADeletedOneIsDeletedFromItsNewRow() {
        val files = (1..2).map { File.createTempFile("photo", ".jpg") }
        val adapter = PhotoAdapter().apply { photoPaths = ArrayList(files.map { it.path }) }
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        // Measures and lays out the list so row 0 has a holder, long-presses its image, confirms
        // the dialog, then idles the main looper to run any work the deletion posted.
        fun deleteFirstRow() {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 2000)
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.image).performLongClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        deleteFirstRow()
        // The second photo has moved up to row 0, so this delete only works if the row uses its
        // current position.
        deleteFirstRow()
        assertEquals(emptyList<String>(), adapter.photoPaths)
        // Deleting a photo also removes its file from disk.
        assertEquals(listOf(false, false), files.map { it.exists() })
    }
}
