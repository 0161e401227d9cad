/*
 * Parses server-shaped JSON into record lists with Gson, stores them through saveListToRealm as a
 * sync would, and checks the records' companion finders and clear or delete helpers. setUp runs
 * freshRealm before every test, so each test writes to its own uniquely named, empty default Realm
 * and rows never carry over between tests. The records are only reached through their static
 * finders, so each assertion shows how a finder maps stored fields to a lookup.
 */
package app.records

import android.app.Application
import app.util.saveListToRealm
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kns.AnswerOption
import kns.KnsDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Response

/** Server lists as the sync saves them (saveListToRealm), then read back through the records' finders. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncedRecordsTest {
    @Before
    fun setUp() = freshRealm()

    /**
     * TypeToken.getParameterized gives Gson the full ArrayList<T> type at runtime. Without it,
     * erasure would leave Gson filling the list with generic maps instead of T.
     */
    private inline fun <reified T> parse(json: String): ArrayList<T> =
        Gson().fromJson(json, TypeToken.getParameterized(ArrayList::class.java, T::class.java).type)

    @Test
    fun observationObjectsAreFoundByTheirPointsAndClearedTogether() {
        val json = """[{"Obj_ID":5,"ObjDescr":"Field","Points":[{"point_ID":7,"PointDescr":"Gate",
            "Managers":[{"emp_ID":3,"Descr":"Ann"}]}],"ControlPoints":[{"cp_ID":9,"Descr":"CP"}]}]"""
        // Saved twice, as two syncs do: the primary key keeps one row
        repeat(2) { saveListToRealm(Response.success(parse<FarmObject>(json))) }

        assertEquals(1, FarmObject.listAll().size)
        assertEquals("Field", FarmObject.findByPointId(7)?.getObjDescrKey())
        assertEquals("Gate", Point.findByPointId(7)?.pointDescr)
        assertEquals("Ann", Point.findByPointId(7)?.managers?.single()?.title)

        // Only FarmObject.clearAll is called, yet point 7 is expected to vanish too, so clearing
        // the objects also removes their nested points.
        FarmObject.clearAll()
        assertNull(FarmObject.findByPointId(7))
        assertNull(Point.findByPointId(7))
    }

    @Test
    fun knsQuestionsOfferTheirAnswers() {
        val json = """[{"ap_ID":4,"Descr":"Fence intact?","IsRequired":true,"MaxAnswers":2,
            "Answers":[{"ae_ID":40,"Descr":"Yes"},{"ae_ID":41,"Descr":"No"}]}]"""
        saveListToRealm(Response.success(parse<KnsDocument>(json)))

        assertTrue(KnsDocument.hasRecords())
        assertEquals("Fence intact?", KnsDocument.find(4)?.question)
        // Question 4's answers are expected as ids 40 then 41, the order they have in the JSON.
        assertEquals(listOf(40, 41), AnswerOption.byType(4).map { it.id })
        assertEquals("No", AnswerOption.find(4, 41)?.text)

        AnswerOption.deleteAll()
        KnsDocument.deleteAll()
        assertTrue(KnsDocument.all().isEmpty() && AnswerOption.byType(4).isEmpty())
    }

    @Test
    fun invalidCardsAndVehiclesAreFound() {
        saveListToRealm(Response.success(parse<CardStatus>("""[{"card_ID":"AB01","Status":-1}]""")))
        assertEquals(-1, CardStatus.getStatusFor("AB01"))
        // A card with no stored status reads as 1, not null, so callers always get a number.
        assertEquals(1, CardStatus.getStatusFor("unknown"))

        // Vehicles are copied straight into Realm inside a transaction rather than through
        // saveListToRealm; use closes the instance when the block ends.
        io.realm.Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { it.copyToRealm(Vehicle().apply { tranId = 12; tranType = "Truck"; tranName = "MAZ" }) }
        }
        // The type is passed as " Truck " with spaces and must still match the stored "Truck", so
        // the finder is expected to ignore surrounding whitespace.
        assertEquals("MAZ", Vehicle.findByTranIdAndType(12, " Truck ")?.tranName)
        assertEquals("MAZ", Vehicle.findByTranId(12)?.tranName)
    }
}
