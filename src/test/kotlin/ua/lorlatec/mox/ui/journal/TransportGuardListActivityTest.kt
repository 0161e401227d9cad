/*
 * Seeds TransportRecord rows dated some hours before now, opens TransportGuardListActivity, and
 * checks three things: only the last day's records are listed, newest first; tapping a row starts
 * TransportInfoActivity with a TransportCard built from that record; and an empty Realm shows the
 * empty label. The list loads after setup, so both tests wait through ScreenTest.waitFor.
 */
package ua.lorlatec.mox.ui.journal

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.models.TransportRecord
import cards.TransportCard
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ua.lorlatec.mox.R
import ua.lorlatec.mox.ui.ScreenTest
import ua.lorlatec.mox.ui.nfc.card.read.transport.TransportInfoActivity
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TransportGuardListActivityTest : ScreenTest() {
    /**
     * dateR is now minus hoursAgo × 3,600,000 ms, so 5 puts a record 18,000,000 ms back and 30
     * puts Yesterday 30 hours back, outside the last day. objectId takes the same number.
     */
    private fun record(name: String, hoursAgo: Int) = TransportRecord().apply {
        tranName = name; state = 1; objectId = hoursAgo; dateR = Date(System.currentTimeMillis() - hoursAgo * 3_600_000L)
    }

    @Test
    fun recordsOfTheLastDayNewestFirstAndATapOpensTheTransportCard() {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { listOf(record("Older", 5), record("Newer", 1), record("Yesterday", 30)).forEach(it::insert) }
        }
        val activity = Robolectric.buildActivity(TransportGuardListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvTransportList)
        // Of the three rows, only Older (5 h) and Newer (1 h) fall within the last day, so the
        // list is expected to settle at two items.
        waitFor { list.adapter?.itemCount == 2 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.txvEmpty).visibility)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Newer is one hour old and Older five, so newest-first puts Newer at position 0.
        assertEquals("Newer", first.findViewById<TextView>(R.id.typeText).text.toString())

        first.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(TransportInfoActivity::class.java.name, intent.component?.className)
        assertEquals("Newer", intent.getParcelableExtra<TransportCard>("card_data")?.name)
        assertEquals(1, intent.getParcelableExtra<TransportCard>("card_data")?.bonusBalance) // the lock, as on a card
    }

    @Test
    fun noRecordsShowsTheEmptyLabel() {
        val activity = Robolectric.buildActivity(TransportGuardListActivity::class.java).setup().get()
        // With no rows the empty label turns visible. waitFor allows for the list loading after
        // setup.
        waitFor { activity.findViewById<View>(R.id.txvEmpty).visibility == View.VISIBLE }
    }
}
