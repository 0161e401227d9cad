/*
 * Builds FirebaseMessageService with Robolectric, feeds it RemoteMessage data maps and a new
 * token, and checks what the service leaves in Notification storage, the system notification list
 * and GlobalPreference. It extends ScreenTest, so each test gets the local ApiServer, a fresh
 * Realm and fixed device preferences. Saving a pushed task completes through the main looper,
 * which is why both checks go through waitFor.
 */
package ua.lorlatec.mox.core.service

import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.notification.Notification
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ua.lorlatec.mox.core.preference.GlobalPreference
import ua.lorlatec.mox.ui.ScreenTest
import ua.lorlatec.mox.ui.tasks.TasksJournalActivity

@RunWith(RobolectricTestRunner::class)
class FirebaseMessageServiceTest : ScreenTest() {
    /**
     * Both pushes name task 5 with one point, 7. Only IsDeleted differs, so the second push
     * targets the record the first one saved.
     */
    private fun push(deleted: Boolean) = RemoteMessage(mapOf("typePush" to "1", "st_ID" to "5", "title" to "Check",
        "body" to "Check the gate", "IsDeleted" to deleted.toString(), "body_data" to """[{"point_ID":7,"TaskState":1}]"""))

    @Test
    fun aPushedTaskIsSavedAndShownAndItsDeletionRemovesIt() {
        val service = Robolectric.buildService(FirebaseMessageService::class.java).create().get()
        service.onMessageReceived(push(false))
        waitFor { Notification.getUnconfirmed().isNotEmpty() }
        assertEquals(listOf(7), Notification.getUnconfirmed().single().bodyData.map { it.pointId })

        val context = ApplicationProvider.getApplicationContext<Context>()
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Check", shadowOf(shown).contentTitle)
        // The notification's content PendingIntent is expected to open TasksJournalActivity.
        assertEquals(TasksJournalActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component?.className)

        service.onMessageReceived(push(true))
        waitFor { Notification.getUnconfirmed().isEmpty() }
    }

    @Test
    fun aNewTokenIsKeptAndFlaggedForSending() {
        // The flag is cleared first, so the assertion shows that onNewToken set it and that it was
        // not left over from earlier.
        GlobalPreference.isFbTokenNew = false
        Robolectric.buildService(FirebaseMessageService::class.java).create().get().onNewToken("token-2")
        assertTrue(GlobalPreference.fbToken == "token-2" && GlobalPreference.isFbTokenNew)
    }
}
