/*
 * Opens PreferenceActivity, clicks a top-level preference to move into a sub-screen, then checks
 * that fragment against GlobalPreference values, the server's answer to the device PIN,
 * WorkManager and the restart dialog. open builds a fresh activity on every call and stores it in
 * the field, so current and pref always look at the latest screen. The tests set GlobalPreference
 * values before calling open, because the sub-screens are checked against them right after they
 * open.
 */
package ua.lorlatec.mox.ui.preference

import android.app.Application
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.models.TransportRecord
import app.models.TransportRecord.Companion.saveForLatter
import app.sync.settings.DevicePreferenceFragment
import app.sync.settings.MainPreferenceFragment
import app.sync.settings.SyncSettingsFragment
import com.jakewharton.processphoenix.ProcessPhoenix
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.preference.GlobalPreference
import ua.lorlatec.mox.ui.ScreenTest
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class PreferenceActivityTest : ScreenTest() {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var activity: PreferenceActivity

    private fun open(screenKey: Int): PreferenceFragmentCompat {
        // Replaces the activity from any earlier call. Reopening a screen in this way is how a
        // test sees the state after changes.
        activity = Robolectric.buildActivity(PreferenceActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Clicking the screen's preference opens its fragment. The idle afterwards lets the
        // fragment transaction commit before current looks it up.
        pref<Preference>(screenKey).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return current()
    }

    /**
     * The cast throws if the container holds a fragment of another type.
     */
    private fun current() = activity.supportFragmentManager.findFragmentById(R.id.container) as PreferenceFragmentCompat
    /**
     * Keys are string resources. The !! throws when the preference is missing, which is why the
     * absence check at the end calls findPreference itself.
     */
    private fun <T : Preference> pref(key: Int): T = current().findPreference<T>(app.getString(key))!!

    @Test
    fun deviceScreenShowsAndCopiesTheIdAndRegistersWithThePin() {
        // Starts unregistered, so that the flag can only become true through the registration
        // below.
        GlobalPreference.isRegistered = false
        assertTrue(open(R.string.device_preference_screen_key) is DevicePreferenceFragment)
        pref<Preference>(R.string.device_id_key).apply {
            assertEquals("test-device-01", summary)
            // The click copies the id shown as the summary to the clipboard.
            performClick()
        }
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("test-device-01", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // A wrong PIN is refused by the server
        pref<EditTextPreference>(R.string.device_pin_key).callChangeListener("0000")
        pref<Preference>(R.string.register_device_key).performClick()
        // The server's refusal arrives later, shown as the device_reg_denied toast.
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.device_reg_denied) }
        assertFalse(GlobalPreference.isRegistered)

        pref<EditTextPreference>(R.string.device_pin_key).apply {
            // A padded PIN is stored trimmed as "1234", while the summary shows asterisks instead
            // of the digits.
            callChangeListener(" 1234 ")
            assertEquals("****", summary)
        }
        assertEquals("1234", GlobalPreference.devicePin)
        pref<Preference>(R.string.register_device_key).performClick()
        // Registration completes off the main thread, so both the flag and the accepting toast are
        // awaited.
        waitFor { GlobalPreference.isRegistered }
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.device_reg_accept) }

        // Going back leaves the device screen for the main preference screen.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(current() is MainPreferenceFragment)
    }

    @Test
    fun syncScreenShowsLastSyncTimesAndOffersUploadOnlyWithPendingRows() {
        // 86,400,000 ms is 24 hours after the epoch, so the summary below reads 02.01.70, 00:00.
        GlobalPreference.lastEmployeeSync = 86_400_000L
        // Zero is shown as "never" rather than as a date.
        GlobalPreference.lastObjectsSync = 0L
        assertTrue(open(R.string.sync_preference_screen_key) is SyncSettingsFragment)
        assertEquals("Last sync: 02.01.70, 00:00", pref<Preference>(R.string.sync_employee_key).summary)
        assertEquals("Last sync: never", pref<Preference>(R.string.sync_objects_key).summary)
        assertFalse(pref<Preference>(R.string.manual_upload_key).isEnabled)

        // One record saved for later makes the upload preference count 1. The screen is reopened
        // so that it reads the count again.
        TransportRecord().apply { objectId = 4 }.saveForLatter()
        open(R.string.sync_preference_screen_key)
        assertTrue(pref<Preference>(R.string.manual_upload_key).isEnabled)
        assertEquals("Ready for upload: 1", pref<Preference>(R.string.manual_upload_key).summary)
        // While an upload runs it is not offered again, whatever the refresh counts
        ReflectionHelpers.callInstanceMethod<Unit>(current(), "onRepeatWorkInfo", ClassParameter.from(List::class.java,
            listOf(WorkInfo(UUID.randomUUID(), WorkInfo.State.RUNNING, Data.EMPTY, listOf(), Data.EMPTY, 0, 0))))
        assertFalse(pref<Preference>(R.string.manual_upload_key).isEnabled)

        val work = WorkManager.getInstance(app)
        // Ids of the unique "syncWorker" work before the click. A different list afterwards shows
        // that the click queued new work.
        val before = work.getWorkInfosForUniqueWork("syncWorker").get().map { it.id }
        pref<Preference>(R.string.make_sync_key).performClick()
        assertNotEquals(before, work.getWorkInfosForUniqueWork("syncWorker").get().map { it.id })
    }

    @Test
    fun testModeSwitchOnATestDeviceAsksToRestart() {
        // Only on a test device does the sync screen offer the test-mode switch. The negative case
        // closes the test.
        GlobalPreference.isTestDevice = true
        open(R.string.sync_preference_screen_key)
        pref<Preference>(R.string.test_mode_key).performClick()
        // The click turns on both test mode and the need for a full sync before it asks to
        // restart.
        assertTrue(GlobalPreference.testMode && GlobalPreference.needSynchronization)
        assertEquals(app.getString(R.string.app_would_be_restarted), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // the restart goes through ProcessPhoenix's activity, which the manifest declares
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(ProcessPhoenix::class.java.name, restart.component?.className)
        assertNotNull(app.packageManager.resolveActivity(restart, 0))

        GlobalPreference.isTestDevice = false
        open(R.string.sync_preference_screen_key)
        // With the test-device flag off, the screen has no test-mode preference, so findPreference
        // returns null.
        assertNull(current().findPreference<Preference>(app.getString(R.string.test_mode_key)))
    }
}
