/*
 * Checks rows kept in Realm on the device: stamp and transport rows saved for a later send and
 * removed one at a time; task notifications merged by stID while points done locally keep their
 * state; and documents saved again without duplication and turned into an upload payload. Each
 * test starts with freshRealm.
 */
package app.records

import android.app.Application
import app.document.Document
import app.document.Page
import app.models.PointStamp
import app.models.PointStamp.Companion.removeFromSaved
import app.models.PointStamp.Companion.saveForLatter
import app.models.TransportRecord
import app.models.TransportRecord.Companion.removeFromSaved
import app.models.TransportRecord.Companion.saveForLatter
import app.notification.Notification
import app.notification.TaskPoint
import io.realm.RealmList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Rows kept until sent: saved, listed for the resend, and removed once the server took them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PendingRowsTest {
    @Before
    fun setUp() = freshRealm()

    @Test
    fun sentStampAndTransportRowsAreRemovedOthersStay() {
        val sent = PointStamp().apply { pointId = 1; stampNo = "S1"; managerId = 2 }
        val kept = PointStamp().apply { pointId = 1; stampNo = "S2"; managerId = 2 }
        sent.saveForLatter()
        kept.saveForLatter()
        // Both rows share a point and a manager; removing the S1 row must leave the S2 row, so
        // removal affects that row alone.
        PointStamp.getAll().first { it.stampNo == "S1" }.removeFromSaved()
        assertEquals(listOf("S2"), PointStamp.getAll().map { it.stampNo })

        val transport = TransportRecord().apply { driverId = 3; objectId = 4; stampNo = "T1" }
        transport.saveForLatter()
        TransportRecord.getAll().single().removeFromSaved()
        assertEquals(0, TransportRecord.getAll().size)
    }

    @Test
    fun notificationsMergeByIdAndKeepLocalState() {
        fun incoming(vararg points: Int) = Notification().apply {
            stID = 10
            bodyData = RealmList<TaskPoint>().apply { points.forEach { p -> add(TaskPoint().apply { pointId = p }) } }
        }
        Notification.mergeNotification(incoming(1, 2))
        // Marks point 2 done locally, and the next merge must keep that state.
        Notification.completeTask(10, 2)
        Notification.mergeNotification(incoming(2, 3))

        val stored = Notification.getUnconfirmed().single()
        // Point 1, missing from the second message, is gone; point 2 keeps its local state 1;
        // point 3 arrives with state 0.
        assertEquals(listOf(2 to 1, 3 to 0), stored.bodyData.map { it.pointId to it.state })
        assertEquals(10, Notification.findByPointId(3)?.stID)

        // Confirming an unknown stID changes nothing; confirming 10 takes the record off the
        // unconfirmed list.
        Notification.confirm(99)
        Notification.confirm(10)
        assertEquals(0, Notification.getUnconfirmed().size)

        // Deleting drops the open point 3; the done point 2 keeps the record, which then goes
        Notification.markDeleted(10)
        assertEquals(listOf(2), Notification.findByPointId(2)?.bodyData?.map { it.pointId })
        // A merge flagged as deleted with no points, followed by markDeleted, leaves nothing for
        // point 2.
        Notification.mergeNotification(incoming().apply { isDeleted = true })
        Notification.markDeleted(10)
        assertNull(Notification.findByPointId(2))
    }

    @Test
    fun documentsAreSavedOnceByGuidAndUploadTheirAnswers() {
        val doc = Document().apply {
            // Page 4 has answers 40 and 41; page 5 has none, so it adds nothing to the payload.
            pages.add(Page().apply { remoteId = 4; aeIds = RealmList<Int>().apply { add(40); add(41) } })
            pages.add(Page().apply { remoteId = 5 })
        }
        Document.insertOrUpdate(doc)
        doc.label = "done"
        // Saving the same object a second time still leaves one stored document, which now carries
        // the label "done".
        Document.insertOrUpdate(doc)
        Document.updateRevision(doc.docGuid, 2)

        val stored = Document.allDocuments.single()
        assertEquals("done" to 2, stored.label to stored.revision)
        // The payload has one entry per answer, paired with its page's remoteId: (4, 40) and (4,
        // 41).
        assertEquals(listOf(4 to 40, 4 to 41), Document.toUploadPayload(stored).checkObjectResults.map { it.apId to it.aeId })

        Document.delete(stored)
        assertFalse(Document.allDocuments.isNotEmpty())
    }
}
