/*
 * Drives SearchDialog inside a Robolectric activity: three titled items are listed, a typed query
 * narrows the list, and a tap on a row hands that item to the callback. Filtering finishes on
 * another thread and publishes through the main looper, so the test polls the adapter count while
 * idling the looper, with a five-second limit, before it asserts.
 */
package app.search

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.filterlist.Titled
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchDialogTest {

    /**
     * Minimal Titled implementation, so the dialog filters on the given name.
     */
    class Item(private val name: String) : Titled {
        override fun getTitle() = name
    }

    @Test
    fun typedQueryKeepsTitlesContainingItAndATapHandsBackTheItem() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var picked: Item? = null
        val dialog = SearchDialog(activity, "Farm", "", null, listOf(Item("Cabin"), Item("Barn"), Item("Stable"))) { d, item, _ ->
            picked = item
            d.cancel()
        }
        dialog.show()
        val list = dialog.findViewById<RecyclerView>(SearchResIds.recyclerViewId)!!
        assertEquals(3, list.adapter!!.itemCount)

        // "AB" keeps Cabin and Stable and drops Barn, so matching ignores case: "cabin" and
        // "stable" contain "ab", while "barn" holds only "ba".
        dialog.findViewById<EditText>(SearchResIds.searchInputId)!!.setText("AB")
        // The filter runs on its own thread and publishes through the main looper.
        val deadline = System.currentTimeMillis() + 5000
        while (list.adapter!!.itemCount != 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(View.GONE, dialog.findViewById<ProgressBar>(SearchResIds.progressBarId)!!.visibility)

        // RecyclerView creates no view holders until it is measured and laid out; without these
        // calls findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        // Position 1 of the filtered list is Stable (Cabin is 0). The callback stores it and
        // cancels the dialog, so isShowing turns false.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("Stable", picked?.title)
        assertEquals(false, dialog.isShowing)
    }
}
