/*
 * Runs the NFC card-reading screens under Robolectric with ShadowMifareClassic shadowing the tag
 * class. Cards are created and written through MifareTagHelper, then tapped onto an
 * ActivityController. The tests check the screens' labels, dialogs and started intents, the card's
 * new contents, and the requests ApiServer recorded. setUp gives each test a fresh Realm, device
 * id TEST-DEVICE-01, the server on port 8089, location permissions, and the records a sync would
 * hold, seeded from ApiServer.rows so that stored records and server answers agree. Screens read
 * cards off the main thread, so every check after a tap goes through until, which idles the main
 * looper and polls for up to ten seconds.
 */
package ua.lorlatec.mox.ui.nfc.card.read

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.checklist.EditableAdapter
import app.nfc.CardBytes
import app.nfc.MifareTagHelper
import app.nfc.ShadowMifareClassic
import app.records.CardStatus
import app.records.DriverRecord
import app.records.Employee
import app.records.FarmObject
import app.records.Stamp
import app.records.Vehicle
import app.records.freshRealm
import app.models.SavedTransaction
import app.notification.Notification
import app.notification.TaskPoint
import app.util.saveListToRealm
import cards.BaseCard
import cards.DatedCard
import cards.NamedCard
import cards.OrgCard
import cards.StampedCard
import cards.TransportCard
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken
import io.realm.Realm
import kns.KnsDocument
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
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import stubs.server.ApiServer
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.preference.GlobalPreference
import ua.lorlatec.mox.core.preference.LocationPreference
import ua.lorlatec.mox.ui.custom.TileInfo
import ua.lorlatec.mox.ui.custom.TwoLinesItemView
import ua.lorlatec.mox.ui.nfc.card.read.inout.TransportEnterExitActivity
import ua.lorlatec.mox.ui.nfc.card.read.inout.TransportEnterExitViewModel
import androidx.lifecycle.ViewModelProvider
import ua.lorlatec.mox.ui.nfc.card.read.kns.KnsReaderActivity
import ua.lorlatec.mox.ui.nfc.card.read.kns.check.ActivityKnsControl
import ua.lorlatec.mox.ui.nfc.card.read.point.ActivityPoint
import ua.lorlatec.mox.ui.nfc.card.read.reader.CardReaderActivity
import ua.lorlatec.mox.ui.nfc.card.read.transport.TransportInfoActivity
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration

/** The card-reading screens, driven as a user does: cards tapped, buttons pressed, the server stand-in answering. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMifareClassic::class])
class CardReadingScreensTest {
    /**
     * Taken once per test instance. JUnit makes a new instance for each test, so this is always
     * that test's application.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        freshRealm()
        // The device id the point screen's guard check accepts. The point test switches to
        // TEST-DEVICE-02 to get a refusal, then switches back.
        GlobalPreference.deviceId = "TEST-DEVICE-01"
        ApiServer.start(8089)
        seed<FarmObject>("ObservationObjects")
        seed<Employee>("GetEmployees")
        // keyed = false sends the Stamp and Vehicle rows through a plain insert in one
        // transaction, not through saveListToRealm.
        seed<Stamp>("Swat_GetObjectsState", false)
        seed<Vehicle>("Swat_Transports", false)
        seed<DriverRecord>("GetDrivers")
        seed<KnsDocument>("Swat_FormQuestions")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun tearDown() = ApiServer.stop()

    /**
     * Same runtime ArrayList<T> type as in the records test, here read from a JsonArray tree
     * instead of a string.
     */
    private inline fun <reified T> rows(json: JsonArray): ArrayList<T> =
        Gson().fromJson(json, TypeToken.getParameterized(ArrayList::class.java, T::class.java).type)

    /** The server's rows as the sync keeps them (rows without a primary key are inserted). */
    private inline fun <reified T : io.realm.RealmModel> seed(endpoint: String, keyed: Boolean = true) = rows<T>(ApiServer.rows(endpoint)).let { list ->
        if (keyed) saveListToRealm(Response.success(list)) else Realm.getDefaultInstance().use { r -> r.executeTransaction { t -> list.forEach(t::insert) } }
    }

    /**
     * Builds a one-row CardStatus list keyed by the card's hex uid and saves it as a sync would.
     * For example, status(pointCard, -1) makes the reader show the outdated-card text for that
     * card.
     */
    private fun status(card: ShadowMifareClassic.Card, value: Int) =
        saveListToRealm(Response.success(rows<CardStatus>(Gson().toJsonTree(listOf(mapOf("card_ID" to card.id(), "Status" to value))).asJsonArray)))

    /**
     * Creates a blank shadow card, wraps it in a tag intent, and runs the write block on a helper
     * bound to it. The card returned now holds whatever was written.
     */
    private fun card(write: MifareTagHelper.() -> Any) = ShadowMifareClassic.card().also { MifareTagHelper().fromIntent(ShadowMifareClassic.intent(it)).write() }

    /**
     * Reads through a fresh helper and keeps only the parsed card, the first of the pair. The !!
     * fails the test at once if the card cannot be read.
     */
    private fun ShadowMifareClassic.Card.read() = MifareTagHelper().fromIntent(ShadowMifareClassic.intent(this)).readCard()!!.first

    private fun ShadowMifareClassic.Card.id() = CardBytes.toHex(uid)

    /**
     * Builds the activity from an intent carrying the extras and drives it to resumed. The
     * controller is returned so that tap can deliver cards to it.
     */
    private fun <T : android.app.Activity> open(type: Class<T>, extras: Intent.() -> Unit = {}) =
        Robolectric.buildActivity(type, Intent(app, type).apply(extras)).setup()

    /** Runs the main looper until the condition holds (the screens read cards on the IO dispatcher). */
    private fun until(what: () -> Boolean) {
        // Idles before each check so posted results land first. After ten seconds check throws
        // IllegalStateException instead of looping forever.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return
            check(System.currentTimeMillis() < end) { "condition not met" }
            Thread.sleep(10)
        }
    }

    /**
     * True only when the latest alert exists and its message equals text exactly; a missing dialog
     * or message gives false.
     */
    private fun dialogSays(text: String) = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() } == text

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Idling after the click lets posted UI work finish before the next assertion.
     */
    private fun click(activity: android.app.Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tap(screen: ActivityController<*>, card: ShadowMifareClassic.Card) = ShadowMifareClassic.tap(screen, card)

    /**
     * A transport card whose second BaseCard value, 201, later appears as Object_ID and tran_ID in
     * the server posts. It carries one stamp, T5; trips and the lock state in bonusBalance are set
     * by each test.
     */
    private fun truck(trips: Int = 0, state: Int = 0) = card {
        writeTransportCard(TransportCard(BaseCard("", 201, 13), "Grain truck", "t", "01.06.24", trips, 31, arrayListOf("T5"), bonusBalance = state))
    }

    /**
     * Agrotool cards differ only by that number and carry their lock in bonusBalance; state 1
     * makes a locked one.
     */
    private fun agrotool(id: Int, state: Int = 0) = card { writeTransportCard(TransportCard(BaseCard("", id, 13), "Plough $id", "a", bonusBalance = state)) }

    @Test
    fun readerOpensTheScreenOfTheCardKindAndRefusesTheRest() {
        val pointCard = card { writeObjectCard(StampedCard(BaseCard("", 1001), "01.06.24 10:00:00", 0, 11)) }
        val reader = open(CardReaderActivity::class.java)
        // Taps, waits until a start is queued, then pops that intent so the next call starts with
        // an empty queue.
        fun opened(card: ShadowMifareClassic.Card): Intent {
            tap(reader, card)
            until { shadowOf(reader.get()).peekNextStartedActivity() != null }
            return shadowOf(reader.get()).nextStartedActivity
        }
        opened(pointCard).run {
            assertEquals(ActivityPoint::class.java.name, component!!.className)
            assertEquals(1001, getParcelableExtra<StampedCard>("card_data")!!.baseCard.typeId)
        }
        assertEquals(TransportInfoActivity::class.java.name, opened(truck()).component!!.className)

        // Started from a task of another point, the card is refused
        val task = open(CardReaderActivity::class.java) { putExtra("point_id", 1002) }
        tap(task, pointCard)
        // The task's point_id 1002 differs from the card's typeId 1001, so the mismatch dialog
        // shows and nothing is started.
        until { dialogSays(app.getString(R.string.card_not_matches)) }
        assertNull(shadowOf(task.get()).nextStartedActivity)

        fun refused(card: ShadowMifareClassic.Card, message: Int) {
            tap(reader, card)
            until { text(reader.get(), R.id.infoPanel) == app.getString(message) }
            assertNull(shadowOf(reader.get()).nextStartedActivity)
        }
        // An employee card gets the tag-order error in the info panel and opens no screen.
        refused(card { writeEmployeeCard(NamedCard(BaseCard("", 12), "Shevchenko Olha")) }, R.string.tag_order_incorrect_error)
        // The same point card is refused once its CardStatus is 0, as inactive, and again at -1,
        // as outdated. This shows the status check runs before the card kind decides the screen.
        status(pointCard, 0)
        refused(pointCard, R.string.inactive_card_error)
        status(pointCard, -1)
        refused(pointCard, R.string.outdate_card_error)
    }

    @Test
    fun pointScreenWritesTheNewLockStateStampsAndManagerAndSendsTheState() {
        val pointCard = card { writeObjectCard(StampedCard(BaseCard("", 1001), "01.06.24 10:00:00", 0, 11, "", arrayListOf("A17"))) }
        // Opened from task 5: take point 1001 under security (state 1)
        Notification.mergeNotification(Notification().apply { stID = 5; bodyData.add(TaskPoint().apply { pointId = 1001; taskState = 1 }) })
        // The extras mirror what the reader passes on: the parsed card, point 1001, task 5 and
        // target state 1.
        val screen = open(ActivityPoint::class.java) {
            putExtra("card_data", pointCard.read() as StampedCard); putExtra("point_id", 1001); putExtra("st_id", 5); putExtra("state", 1)
        }
        val a = screen.get()
        // The tile names come from the seeded object, point and manager rows for point 1001,
        // filled after the screen opens.
        until { a.findViewById<TileInfo>(R.id.objectTile).txvSubTitle.text == "Grain store" }
        assertEquals("Petrenko Ivan", a.findViewById<TileInfo>(R.id.managerTile).txvSubTitle.text.toString())
        assertEquals("Main gate", a.findViewById<TileInfo>(R.id.pointTile).txvSubTitle.text.toString())

        // btnNext moves to the manager step. Card 13 gets the no-permissions text, and card 12
        // then gets success.
        click(a, R.id.btnNext)
        // The manager's card must be one of the point's managers
        tap(screen, card { writeEmployeeCard(NamedCard(BaseCard("", 13), "Bondar Mykola")) })
        until { text(a, R.id.statusText) == a.getString(R.string.manager_have_no_permissions) }
        tap(screen, card { writeEmployeeCard(NamedCard(BaseCard("", 12), "Shevchenko Olha")) })
        until { text(a, R.id.statusText) == a.getString(R.string.success) }
        // The refused card's fall-back to the waiting text does not undo the success after it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(a.getString(R.string.success), text(a, R.id.statusText))

        click(a, R.id.btnNext)
        val stamps = a.findViewById<RecyclerView>(R.id.stampsList)
        repeat(3) { click(a, R.id.stampsListToggle) }
        assertEquals(2, (stamps.adapter as EditableAdapter).texts.size) // the point takes two stamps
        // measure and layout create the view holders. Row 1 is set to A19 while row 0 keeps the
        // A17 already on the card.
        stamps.measure(0, 0); stamps.layout(0, 0, 1000, 1000)
        stamps.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<EditText>(R.id.editText).setText("A19")

        // The last step writes the point card itself. Under device id TEST-DEVICE-02 the guard
        // check refuses; back under TEST-DEVICE-01 the write succeeds.
        click(a, R.id.btnNext)
        // This device must be one of the object's guards
        GlobalPreference.deviceId = "TEST-DEVICE-02"
        tap(screen, pointCard)
        until { text(a, R.id.statusText) == a.getString(R.string.no_permissions_for_object) }
        GlobalPreference.deviceId = "TEST-DEVICE-01"
        tap(screen, pointCard)
        until { text(a, R.id.statusText) == a.getString(R.string.success) }

        (pointCard.read() as StampedCard).run {
            // After the write, the stamp count has gone from 0 to 1, the limit field reads 12, and
            // the stamps are A17 then A19. The posted StampNo joins them as "A17;A19".
            assertEquals(1, stampCount)
            assertEquals(12, stampLimit)
            assertEquals(listOf("A17", "A19"), this.stamps)
        }
        // Exactly one state change reaches the server. It carries point 1001, target state 1, the
        // joined stamps, the accepted manager card 12 and task 5.
        ApiServer.posts("Swat_ChangeObjectState").single().run {
            assertEquals(1001, get("point_ID").asInt)
            assertEquals(1, get("State").asInt)
            assertEquals("A17;A19", get("StampNo").asString)
            assertEquals(12, get("Manager_ID").asInt)
            assertEquals(5, get("st_ID").asInt)
        }
        assertEquals(1, Notification.getUnconfirmed().single().bodyData.single().state) // the task is done
    }

    @Test
    fun transportInfoWritesTheLockWithTheDriverAndSendsTheState() {
        // trips = 1 is written before the screen opens, and the screen receives the card parsed
        // back from it as card_data.
        val truck = truck(trips = 1)
        val screen = open(TransportInfoActivity::class.java) { putExtra("card_data", truck.read() as TransportCard) }
        val a = screen.get()
        fun line(id: Int) = a.findViewById<TwoLinesItemView>(id).subText
        // subText is nullable, hence the comparison with == true.
        until { line(R.id.transportNameItem)?.contains("Grain truck") == true }
        assertEquals("North farm", line(R.id.organizationItem))
        assertEquals("Taras Melnyk", line(R.id.unlockedDriverItem))

        // Without a driver card, the first state press shows only the check-driver-first dialog.
        // The OrgCard with value 32 then becomes the unlocked driver.
        click(a, R.id.stateButton)
        assertEquals(true, dialogSays(a.getString(R.string.check_driver_card_first)))
        tap(screen, card { writeCard(OrgCard(BaseCard("", 32, 2), "South farm", "Andrii Kovalenko")) })
        until { line(R.id.unlockedDriverItem) == "Andrii Kovalenko" }

        // The second press waits for the truck itself. The write puts lock state 1 into
        // bonusBalance and driver 32 into transportType, and the server gets Object_ID 201,
        // Driver_ID 32 and State 1.
        click(a, R.id.stateButton)
        tap(screen, truck)
        until { dialogSays(a.getString(R.string.state_updated)) }
        assertEquals("Andrii Kovalenko", line(R.id.lockedDriverItem))
        (truck.read() as TransportCard).run {
            assertEquals(1, bonusBalance)
            assertEquals(32, transportType)
        }
        until { ApiServer.posts("Swat_TransportState").isNotEmpty() }
        ApiServer.posts("Swat_TransportState").single().run {
            assertEquals(201, get("Object_ID").asInt)
            assertEquals(32, get("Driver_ID").asInt)
            assertEquals(1, get("State").asInt)
        }
    }

    @Test
    fun enterExitRegistersThePassWithUpToThreeAgrotoolsAndKeepsItWhenTheServerFails() {
        val truck = truck()
        val screen = open(TransportEnterExitActivity::class.java)
        val a = screen.get()
        // The driver's OrgCard 31 comes first. Tapping the truck after it makes the enter button
        // appear.
        tap(screen, card { writeCard(OrgCard(BaseCard("", 31, 2), "North farm", "Taras Melnyk")) })
        until { a.findViewById<TwoLinesItemView>(R.id.driverItem).subText == "Taras Melnyk" }
        tap(screen, truck)
        until { a.findViewById<View>(R.id.enterButton).visibility == View.VISIBLE }
        (1..3).forEach { tap(screen, agrotool(300 + it)); until { (a.findViewById<View>(listOf(R.id.firstStatus, R.id.secondStatus, R.id.thirdStatus)[it - 1])).visibility == View.VISIBLE } }
        // Agrotools 301 to 303 each light the next status slot in order; a fourth, 304, is refused
        // with the max-quantity dialog.
        tap(screen, agrotool(304))
        until { dialogSays(a.getString(R.string.reached_max_quantity_of_agrotool)) }

        // The tracker's last position
        click(a, R.id.trackerButton)
        // The tracker button's dialog is matched on a message containing the latitude 50.4501.
        until { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.contains("50.4501") } == true }

        // A photo picked through EasyImage goes with the pass
        val photo = Uri.parse("content://media/photo/1")
        // An 8×8 bitmap compressed to JPEG gives real image bytes. They are registered under the
        // content URI so the picked photo can be opened.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(a.contentResolver).registerInputStream(photo, ByteArrayInputStream(jpeg.toByteArray()))
        click(a, R.id.photoAddButton)
        // Answers the pending picker request with RESULT_OK and the URI, as the system picker
        // would. The photo list then holds one item.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))
        assertEquals(1, a.findViewById<RecyclerView>(R.id.photoList).adapter!!.itemCount)

        // Enter writes the pass on the truck tap, taking trips from 0 to 1. Swat_TranInOut then
        // carries truck 201, driver 31, state 1 and the three agrotools, and the photo goes in a
        // separate Swat_TranInOutFoto post as a non-empty photo1 string.
        click(a, R.id.enterButton)
        tap(screen, truck)
        until { dialogSays(a.getString(R.string.transport_card_written)) }
        assertEquals(1, (truck.read() as TransportCard).trips)
        until { ApiServer.posts("Swat_TranInOut").isNotEmpty() }
        ApiServer.posts("Swat_TranInOut").single().run {
            assertEquals(201, get("tran_ID").asInt)
            assertEquals(31, get("dri_ID").asInt)
            assertEquals(1, get("State").asInt)
            assertEquals(3, getAsJsonArray("AgroToolList").size())
        }
        until { ApiServer.posts("Swat_TranInOutFoto").isNotEmpty() }
        assertTrue(ApiServer.posts("Swat_TranInOutFoto").single().get("photo1").asString.isNotEmpty())

        // Exit while the server is away: the tracker says it has nothing (and its check does not
        // crash the app), and the pass is written to the card and kept for the resend
        ApiServer.stop()
        // reset drops earlier dialogs, so dialogSays sees only the new tracker answer.
        ShadowAlertDialog.reset()
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions from any thread are collected during the tracker check and for 500
        // ms after it. The previous handler is then restored, and the list must be empty.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        click(a, R.id.trackerButton)
        until { dialogSays(a.getString(R.string.msg_no_messages_from_tracker)) }
        Thread.sleep(500)
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(listOf<Throwable>(), crashes)
        // Exit with the server stopped still writes the card, taking trips from 1 to 2, and leaves
        // exactly one SavedTransaction row in Realm.
        click(a, R.id.exitButton)
        tap(screen, truck)
        until { dialogSays(a.getString(R.string.transport_card_written)) }
        assertEquals(2, (truck.read() as TransportCard).trips)
        until { Realm.getDefaultInstance().use { it.where(SavedTransaction::class.java).count() } == 1L }
    }

    @Test
    fun aLockedAgrotoolKeepsEnterAndExitHidden() {
        val screen = open(TransportEnterExitActivity::class.java)
        val a = screen.get()
        tap(screen, card { writeCard(OrgCard(BaseCard("", 31, 2), "North farm", "Taras Melnyk")) })
        until { a.findViewById<TwoLinesItemView>(R.id.driverItem).subText == "Taras Melnyk" }
        // A locked agrotool (bonusBalance 1) is read first. Waiting on the view model's read state
        // makes sure it is listed before the truck tap.
        tap(screen, agrotool(301, state = 1))
        val model = ViewModelProvider(a)[TransportEnterExitViewModel::class.java]
        until { model.observeReadState().value?.agrotoolList?.size == 1 }
        tap(screen, truck())
        // The locked agrotool blocks the pass: the need-to-unlock dialog shows and the enter
        // button stays hidden.
        until { dialogSays(a.getString(R.string.need_to_unlock)) }
        assertEquals(View.GONE, a.findViewById<View>(R.id.enterButton).visibility)
    }

    @Test
    fun knsReaderMarksAControlPointOnTheServer() {
        val screen = open(KnsReaderActivity::class.java)
        // A point card is turned away with the only-KNS-point text. The KNS card with value 501 is
        // then posted to Swat_ControlPointMarks as Point_ID 501.
        tap(screen, card { writeObjectCard(StampedCard(BaseCard("", 1001))) })
        until { text(screen.get(), R.id.statusText) == app.getString(R.string.only_kns_point_card_accept) }
        tap(screen, card { writeKnsCard(DatedCard(BaseCard("", 501), "Pump house", "01.06.24")) })
        until { ApiServer.posts("Swat_ControlPointMarks").isNotEmpty() }
        assertEquals(app.getString(R.string.control_point_successfully_marked), text(screen.get(), R.id.statusText))
        assertEquals(501, ApiServer.posts("Swat_ControlPointMarks").single().get("Point_ID").asInt)
    }

    @Test
    fun knsCheckRefusesAnUnansweredRequiredQuestionThenSendsTheDocument() {
        val screen = open(ActivityKnsControl::class.java)
        val a = screen.get()
        // A card of another kind, then back before its error has gone
        click(a, R.id.fabAdd)
        tap(screen, card { writeEmployeeCard(NamedCard(BaseCard("", 12), "Shevchenko Olha")) })
        // The refusal is detected by the status text turning red. After the back press, idleFor
        // runs the delayed work still pending from that refusal.
        until { a.findViewById<TextView>(R.id.status_text).currentTextColor == a.getColor(R.color.red) }
        a.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        click(a, R.id.fabAdd)
        tap(screen, card { writeObjectCard(StampedCard(BaseCard("", 1001))) })
        // Point card 1001 puts the point's name at the end of the status. The looper is then
        // advanced two seconds more before the question pages are counted.
        until { text(a, R.id.status_text).endsWith("Main gate") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val questions = a.findViewById<RecyclerView>(R.id.rcvRecords)
        assertEquals(2, questions.adapter!!.itemCount) // one page per question
        // Sending with the required question unanswered shows the please-answer toast instead of
        // posting.
        click(a, R.id.btnSend)
        assertEquals(a.getString(R.string.please_give_answers_for_all), ShadowToast.getTextOfLatestToast())
        assertEquals(false, ShadowAlertDialog.getLatestAlertDialog().isShowing) // no progress left over

        fun row(list: RecyclerView, i: Int): View {
            // measure(0, 0) passes UNSPECIFIED specs, and the layout at 1000×2000 creates the row
            // views.
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            return list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        // Opening question 0 and picking answer row 1, with a comment and fixed coordinates, is
        // expected to post object 101 with one result: ae_ID 2 at those coordinates.
        row(questions, 0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        row(a.findViewById(R.id.answers_list), 1).performClick()
        a.findViewById<EditText>(R.id.comment_edit_text).setText("hole by the gate")
        LocationPreference.latitude = 49.5597f
        LocationPreference.longitude = 27.9578f
        click(a, R.id.confirm_button)
        click(a, R.id.btnSend)
        until { ApiServer.posts("Swat_CheckObjects").isNotEmpty() }
        ApiServer.posts("Swat_CheckObjects").single().run {
            assertEquals(101, get("Obj_ID").asInt)
            val answers = getAsJsonArray("CheckObjectResults")
            assertEquals(1, answers.size())
            assertEquals(2, answers[0].asJsonObject.get("ae_ID").asInt)
            assertEquals(49.5597f, answers[0].asJsonObject.get("Latitude").asFloat)
            assertEquals(27.9578f, answers[0].asJsonObject.get("Longitude").asFloat)
        }
        // The sent document then appears as the single entry of the documents list.
        until { a.findViewById<RecyclerView?>(R.id.rcvDocuments)?.adapter?.itemCount == 1 }
    }
}
