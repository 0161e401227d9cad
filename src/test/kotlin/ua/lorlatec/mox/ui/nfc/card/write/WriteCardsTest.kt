/*
 * Drives the card-writing screens end to end under Robolectric: each test picks entries in a
 * screen's search dialogs, presses its write button, taps a shadowed Mifare card, then reads the
 * card back and checks the binding posted to ApiServer. setUp starts the server and fills the
 * Realm from its endpoints before any screen opens, so the dialogs have rows to list. pick, write
 * and bound all rest on settle, which keeps idling the main looper while polling a condition. read
 * decodes a card through MifareTagHelper on its own, so a check never depends on the screen that
 * wrote the card.
 */
package ua.lorlatec.mox.ui.nfc.card.write

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.filterlist.Titled
import app.models.PhotoRecord
import app.nfc.CardBytes
import app.nfc.MifareTagHelper
import app.nfc.ShadowMifareClassic
import app.nfc.ShadowMifareClassic.Card
import app.records.CardStatus
import app.records.Employee
import app.records.Farm
import app.records.FarmObject
import app.records.Vehicle
import app.records.Warehouse
import app.records.freshRealm
import app.search.SearchDialog
import cards.DatedCard
import cards.DescribedCard
import cards.NamedCard
import cards.StampedCard
import cards.TransportCard
import com.google.gson.Gson
import io.realm.Realm
import io.realm.RealmModel
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiServer
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.preference.GlobalPreference
import ua.lorlatec.mox.ui.nfc.card.write.clear.ClearCardActivity
import ua.lorlatec.mox.ui.nfc.card.write.employee.WriteEmployeeActivityWrite
import ua.lorlatec.mox.ui.nfc.card.write.kns.WriteKnsActivityWrite
import ua.lorlatec.mox.ui.nfc.card.write.point.WritePointActivityWrite
import ua.lorlatec.mox.ui.nfc.card.write.select.SelectWriteOperationActivity
import ua.lorlatec.mox.ui.nfc.card.write.transport.WriteTransportActivityWrite
import ua.lorlatec.mox.ui.nfc.card.write.warehouse.WriteWareHouseActivityWrite

/** The card-writing screens: picks in the search dialogs, a card tapped, the card and the server's binding checked. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMifareClassic::class])
class WriteCardsTest {

    /**
     * The server has to be running before the loads, because load reads each endpoint's rows from
     * it.
     */
    @Before
    fun setUp() {
        ApiServer.start(8089) // the port the app's server settings name
        // Runs before the loads so that they fill the Realm it prepares.
        freshRealm()
        load(Farm::class.java, "Farms")
        load(Employee::class.java, "GetEmployees")
        load(FarmObject::class.java, "ObservationObjects")
        load(Vehicle::class.java, "Swat_Transports")
        load(Warehouse::class.java, "GetWareHouses")
    }

    /**
     * Stops the server that setUp started, so each test starts its own.
     */
    @After
    fun tearDown() = ApiServer.stop()

    /** Stores the rows the server stand-in serves, as the app's sync does. */
    private fun load(type: Class<out RealmModel>, endpoint: String) = Realm.getDefaultInstance().use { r ->
        r.executeTransaction { ApiServer.rows(endpoint).forEach { row -> it.insertOrUpdate(Gson().fromJson(row, type)) } }
    }

    /** Idles the main looper until the condition holds (the screens load and write on worker threads). */
    private fun settle(what: String, condition: () -> Boolean) {
        // Ten-second deadline. Past it, check throws an IllegalStateException whose message names
        // what was awaited.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Runs the work queued on the main thread, such as results handed over from worker
            // threads, before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The deadline is checked only after the condition, so a condition that becomes true
            // on the last poll still passes.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Short pause that gives worker threads time between polls.
            Thread.sleep(10)
        }
    }

    /** Opens the row's search dialog once it lists [title], and taps that entry. */
    private fun pick(activity: Activity, rowId: Int, title: String) {
        // Filled in from inside the settle lambda. It stays null until a matching dialog appears.
        var dialog: SearchDialog<*>? = null
        settle("$title in the dialog") {
            // The row is clicked again on every poll until a showing dialog lists the title,
            // because its items may not be loaded yet.
            activity.findViewById<View>(rowId).performClick()
            // The safe cast gives null when the latest dialog is of another kind, so polling goes
            // on. contains lets a partial title match.
            dialog = (ShadowDialog.getLatestDialog() as? SearchDialog<*>)?.takeIf { d ->
                d.isShowing && d.items.any { (it as Titled).title.contains(title) }
            }
            dialog != null
        }
        // Under Robolectric the list has no size and binds no view holders until it is measured
        // and laid out by hand.
        val list = dialog!!.findViewById<RecyclerView>(app.search.SearchResIds.recyclerViewId)!!
        // A fixed 480 by 4000 pixel area. Only rows laid out inside it get a view holder, so an
        // entry beyond it would make the lookup below null and the !! throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        // indexOfFirst selects the same first matching entry that the settle condition found.
        list.findViewHolderForAdapterPosition(dialog!!.items.indexOfFirst { (it as Titled).title.contains(title) })!!.itemView.performClick()
        // Lets the screen handle the selection before the next pick or write.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Presses the write button, taps the card and returns the message of the result dialog. */
    private fun write(controller: ActivityController<out Activity>, buttonId: Int, card: Card): String {
        val activity = controller.get()
        // The screens show the button only once their choices are complete, so the click waits
        // until it is visible.
        settle("the write button") { activity.findViewById<View>(buttonId).visibility == View.VISIBLE }
        activity.findViewById<View>(buttonId).performClick()
        // The dialog that is showing before the tap is kept so that the wait below can tell a new
        // result dialog from it by identity.
        val progress = ShadowAlertDialog.getLatestAlertDialog()
        // Delivers the card to the activity held by the controller, as a real tag discovery would.
        ShadowMifareClassic.tap(controller, card)
        settle("the write result") { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== progress } }
        // Returns only the message text. Each test compares it with the expected string resource.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    /**
     * Resolves string resources, so the assertions compare against the app's own wording.
     */
    private fun text(id: Int) = org.robolectric.RuntimeEnvironment.getApplication().getString(id)

    /**
     * Builds a tag from the card's intent and takes the first element of readCard's pair. The
     * result is null when readCard returns null, which the tests use as the sign of a blank card.
     */
    private fun read(card: Card) = MifareTagHelper().fromIntent(ShadowMifareClassic.intent(card)).readCard()?.first

    /**
     * singleOrNull gives null both when no post carries this card's uid in hex and when more than
     * one does, so bound also waits on duplicates.
     */
    private fun posted(endpoint: String, card: Card) = ApiServer.posts(endpoint).singleOrNull { it["card_ID"].asString == CardBytes.toHex(card.uid) }

    /**
     * Waits until exactly one post for the card reaches the endpoint, then returns its JSON body.
     */
    private fun bound(endpoint: String, card: Card): com.google.gson.JsonObject {
        settle("$endpoint posted") { posted(endpoint, card) != null }
        return posted(endpoint, card)!!
    }

    @Test
    fun employeeCardWrittenAndBound() {
        val screen = Robolectric.buildActivity(WriteEmployeeActivityWrite::class.java).setup()
        // The organization is picked first. The employee is chosen after it.
        pick(screen.get(), R.id.organizationItem, "North farm")
        pick(screen.get(), R.id.employeeItem, "Petrenko Ivan")
        val card = ShadowMifareClassic.card()
        assertEquals(text(R.string.manager_card_written), write(screen, R.id.writeButton, card))
        val written = read(card) as NamedCard
        // The card read back must hold type id 11 and the chosen name.
        assertEquals(11 to "Petrenko Ivan", written.baseCard.typeId to written.name)
        // The binding sent to the server carries the same id that was written on the card.
        assertEquals(11, bound("Swat_BindEmployeeNFC", card)["emp_ID"].asInt)
    }

    @Test
    fun pointAndControlPointCardsWrittenAndBoundThroughTheFiveSteps() {
        val point = Robolectric.buildActivity(WritePointActivityWrite::class.java).setup()
        // Five picks, in the order the screen's rows are laid out, complete the point form.
        pick(point.get(), R.id.pointItem, "Kyivska")
        pick(point.get(), R.id.timeItem, "Buchanskyi")
        pick(point.get(), R.id.ownerItem, "Vyshneve")
        pick(point.get(), R.id.categoryItem, "Grain store")
        pick(point.get(), R.id.rateItem, "Main gate")
        val pointCard = ShadowMifareClassic.card()
        assertEquals(text(R.string.point_card_written), write(point, R.id.writeButton, pointCard))
        // The card's type id and the point_ID posted to the server must both be 1001.
        assertEquals(1001, (read(pointCard) as StampedCard).baseCard.typeId)
        assertEquals(1001, bound("Swat_BindPointToObject", pointCard)["point_ID"].asInt)

        // A second screen writes a control-point card through its own five pickers and its own
        // button id.
        val kns = Robolectric.buildActivity(WriteKnsActivityWrite::class.java).setup()
        pick(kns.get(), R.id.twliRegion, "Kyivska")
        pick(kns.get(), R.id.twliCity, "Fastivskyi")
        pick(kns.get(), R.id.twliArea, "Hlevakha")
        pick(kns.get(), R.id.twliKnsv, "Machine yard")
        pick(kns.get(), R.id.twliControlPoint, "Workshop")
        val knsCard = ShadowMifareClassic.card()
        assertEquals(text(R.string.kns_point_card_written), write(kns, R.id.btWriteCard, knsCard))
        // The control-point card decodes as a DatedCard with type id 502, matching the cp_ID it is
        // bound to.
        assertEquals(502, (read(knsCard) as DatedCard).baseCard.typeId)
        assertEquals(502, bound("Swat_BindControlPointNFC", knsCard)["cp_ID"].asInt)

        // A card of another kind is refused and stays as it was.
        assertEquals(text(R.string.only_point_card_accept), write(point, R.id.writeButton, knsCard))
        // Reading the card again shows the type id from its earlier write, so the refused write
        // changed nothing.
        assertEquals(502, (read(knsCard) as DatedCard).baseCard.typeId)
    }

    @Test
    fun transportCardWrittenWithItsPhotosMarkedForUpload() {
        val screen = Robolectric.buildActivity(WriteTransportActivityWrite::class.java).setup()
        val activity = screen.get()
        pick(activity, R.id.transportItemView, "Grain truck")
        // The add button starts a picker for a result. The started intent is captured so that a
        // result can be fed back to it.
        activity.findViewById<View>(R.id.addPhotoButton).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        val photo = Uri.parse("content://photos/1")
        // Registers the PNG bytes of an 8 by 8 bitmap under the URI, so the screen can open the
        // chosen photo through its content resolver.
        shadowOf(activity.contentResolver).registerInputStream(photo, ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray().inputStream())
        // Returns the URI as if the picker had succeeded. The screen then adds one thumbnail to
        // the layout.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))
        val photos = activity.findViewById<LinearLayout>(R.id.photosLayout)
        settle("the photo shown") { photos.childCount == 1 }

        val card = ShadowMifareClassic.card()
        assertEquals(text(R.string.transport_card_written), write(screen, R.id.writeCardButton, card))
        val written = read(card) as TransportCard
        // The transport card holds type id 201 and type "t".
        assertEquals(201 to "t", written.baseCard.typeId to written.type)
        assertEquals("t", bound("Swat_BindTransportNFC", card)["ObjectType"].asString)
        val hex = CardBytes.toHex(card.uid)
        // Every photo record under parent 201 must end with state 1 and the hex uid of the card
        // just written.
        settle("the photo marked") { PhotoRecord.findByParentId(201).all { it.state == 1 && it.cardId == hex } }

        // A long press asks, and the answer yes deletes the photo.
        photos.getChildAt(0).performLongClick()
        // Confirms the deletion in the dialog that the long press opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Both the thumbnail and the stored photo records have to be gone.
        settle("the photo deleted") { photos.childCount == 0 && PhotoRecord.findByParentId(201).isEmpty() }
    }

    @Test
    fun warehouseCardWrittenAndBoundButNotOnAnInactiveCard() {
        val screen = Robolectric.buildActivity(WriteWareHouseActivityWrite::class.java).setup()
        // Another farm drops the warehouse chosen on the first: a write with its employee alone writes nothing
        pick(screen.get(), R.id.tlFarm, "North farm")
        pick(screen.get(), R.id.tlWarehouse, "Fuel store")
        pick(screen.get(), R.id.tlFarm, "South farm")
        pick(screen.get(), R.id.tlEmployee, "Bondar Mykola")
        // Write is pressed without waiting for the button, because this attempt is expected to
        // write nothing.
        screen.get().findViewById<View>(R.id.btnWrite).performClick()
        val blank = ShadowMifareClassic.card()
        // With nothing to wait for, a fixed 300 ms pause and an idle give the worker time before
        // the blank card is checked.
        ShadowMifareClassic.tap(screen, blank)
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(read(blank))
        // Closes the dialog left open by the refused write before the form is filled again.
        ShadowAlertDialog.getLatestAlertDialog().cancel()

        // Filling in the farm again brings back the warehouse list, so the warehouse has to be
        // picked again.
        pick(screen.get(), R.id.tlFarm, "North farm")
        pick(screen.get(), R.id.tlWarehouse, "Fuel store")
        pick(screen.get(), R.id.tlEmployee, "Petrenko Ivan")

        val inactive = ShadowMifareClassic.card()
        // Gives the card some content beforehand, so the test can show that the refused write left
        // it unchanged.
        MifareTagHelper().fromIntent(ShadowMifareClassic.intent(inactive)).writeWarehouseCard(DescribedCard(descr = "old"))
        // Stores a CardStatus row for this card's hex uid with Status 0. The screen then has to
        // reject the card with the inactive-card message.
        Realm.getDefaultInstance().use { r -> r.executeTransaction { it.insertOrUpdate(Gson().fromJson("{\"card_ID\":\"${CardBytes.toHex(inactive.uid)}\",\"Status\":0}", CardStatus::class.java)) } }
        assertEquals(text(R.string.inactive_card_error), write(screen, R.id.btnWrite, inactive))
        assertEquals("old", (read(inactive) as DescribedCard).descr)

        val card = ShadowMifareClassic.card()
        assertEquals(text(R.string.warehouse_card_written), write(screen, R.id.btnWrite, card))
        assertEquals(401, (read(card) as DescribedCard).baseCard.typeId)
        val binding = bound("LinkNFCToWarehouse", card)
        // The warehouse binding carries wh_ID 401, the same as the card's type id, together with
        // emp_ID 11 of the employee picked second.
        assertEquals(401 to 11, binding["wh_ID"].asInt to binding["emp_ID"].asInt)
        // No binding may ever have been posted for the rejected card.
        assertTrue(ApiServer.posts("LinkNFCToWarehouse").none { it["card_ID"].asString == CardBytes.toHex(inactive.uid) })
    }

    @Test
    fun clearCardShowsTheCardThenBlanksIt() {
        val card = ShadowMifareClassic.card()
        // Writes an employee card directly, so that the clear screen has content to display.
        MifareTagHelper().fromIntent(ShadowMifareClassic.intent(card)).writeEmployeeCard(NamedCard(name = "Petrenko Ivan"))
        val screen = Robolectric.buildActivity(ClearCardActivity::class.java).setup()
        ShadowMifareClassic.tap(screen, card)
        val info = screen.get().findViewById<TextView>(R.id.cardInfoView)
        // The info view stays hidden until the tapped card has been read.
        settle("the card shown") { info.visibility == View.VISIBLE }
        assertTrue(info.text.contains("Petrenko Ivan"))
        assertEquals(text(R.string.card_cleared), write(screen, R.id.clearButton, card))
        // After clearing, readCard finds nothing on the card.
        assertNull(read(card))
    }

    @Test
    fun selectScreenOpensWriteScreensForAnAdminOnly() {
        // The admin flag is set before the screen is built, so the flag is already in place when
        // the screen starts.
        GlobalPreference.deviceAdmin = true
        val admin = Robolectric.buildActivity(SelectWriteOperationActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        admin.findViewById<View>(R.id.bt_write_card).performClick()
        // For an admin, the general write button opens the warehouse screen.
        assertEquals(WriteWareHouseActivityWrite::class.java.name, shadowOf(admin).nextStartedActivity.component?.className)

        GlobalPreference.deviceAdmin = false
        val guard = Robolectric.buildActivity(SelectWriteOperationActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        guard.findViewById<View>(R.id.bt_write_employee).performClick()
        // Without admin rights no activity starts. A toast explains that permissions are missing.
        assertNull(shadowOf(guard).nextStartedActivity)
        assertEquals(text(R.string.enough_permissions_error), ShadowToast.getTextOfLatestToast())
    }
}
