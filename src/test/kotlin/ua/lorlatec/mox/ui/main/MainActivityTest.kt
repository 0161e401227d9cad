/*
 * Launches MainActivity under Robolectric on top of ScreenTest's local ApiServer, fresh Realm and
 * registered test device. The tests cover the permission sequence, the NFC prompt, tile and menu
 * navigation, pending-upload markers, queued upload and sync work, the push-token upload, the
 * test-mode frame and the unregistered reminder. Most tests grant the three permissions before
 * setup through launch(), so the screen finds them held. The first two tests leave them ungranted
 * and answer each request by hand. WorkManager results are checked by comparing the work ids under
 * a unique name before and after a click.
 */
package ua.lorlatec.mox.ui.main

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.nfc.NfcAdapter
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import app.models.TransportRecord
import app.models.TransportRecord.Companion.saveForLatter
import app.notification.Notification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubs.server.ApiServer
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.preference.GlobalPreference
import ua.lorlatec.mox.ui.ScreenTest
import ua.lorlatec.mox.ui.journal.TransportGuardListActivity
import ua.lorlatec.mox.ui.nfc.card.read.inout.TransportEnterExitActivity
import ua.lorlatec.mox.ui.nfc.card.read.kns.KnsReaderActivity
import ua.lorlatec.mox.ui.nfc.card.read.kns.check.ActivityKnsControl
import ua.lorlatec.mox.ui.nfc.card.read.reader.CardReaderActivity
import ua.lorlatec.mox.ui.nfc.card.write.select.SelectWriteOperationActivity
import ua.lorlatec.mox.ui.preference.PreferenceActivity
import ua.lorlatec.mox.ui.tasks.TasksJournalActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ScreenTest() {
    /**
     * A getter, so every use fetches the application of the test that is running at the time.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The order the screen is expected to ask in, one permission per request.
     */
    private val permissions = arrayOf(Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Granting before setup means the activity's checks find every permission already held.
     */
    private fun launch(): MainActivity {
        shadowOf(app).grantPermissions(*permissions)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun permissionsAreAskedOneByOneThenTheDeviceInfoIsSent() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (permission in permissions) {
            // Each round reads the latest request and expects it to name only the next permission
            // of the array.
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(permission), request.requestedPermissions.toList())
            shadowOf(app).grantPermissions(permission)
            // As the system's answer does: the request is over before its result is handed on
            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
            // 0 is PackageManager.PERMISSION_GRANTED, so the screen moves on to the next
            // permission.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        }
        // After the last grant, the device info is expected to reach ApiServer's AppDeviceInfo
        // endpoint.
        waitFor { ApiServer.posts("AppDeviceInfo").isNotEmpty() }
        // The device's admin record from GetDeviceInfo: test-device-01 is a test device
        waitFor { GlobalPreference.isTestDevice }
    }

    @Test
    fun aDeniedPermissionIsNotAskedForAgainAtOnce() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
        // -1 is PERMISSION_DENIED. The same request object remaining afterwards shows that no new
        // request followed the denial.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertSame(request, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun nfcSwitchedOffIsAskedForOnceHoweverOftenTheScreenResumes() {
        // NFC is present but switched off. pause().resume() runs onResume a second time, and the
        // count still expects one showing alert with the disabled-NFC message.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false)
        shadowOf(app).grantPermissions(*permissions)
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().resume()
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing && it is android.app.AlertDialog &&
            shadowOf(it).message == app.getString(R.string.cant_use_app_with_disabled_nfc) })
    }

    @Test
    fun eachTileOpensItsSection() {
        val activity = launch()
        mapOf(R.id.cardReaderCard to CardReaderActivity::class.java, R.id.writeCardCard to SelectWriteOperationActivity::class.java,
            R.id.journalCard to TransportGuardListActivity::class.java, R.id.transportCard to TransportEnterExitActivity::class.java,
            R.id.knsCard to KnsReaderActivity::class.java, R.id.tasksCard to TasksJournalActivity::class.java,
            R.id.controlKnsCard to ActivityKnsControl::class.java).forEach { (tile, screen) ->
            activity.findViewById<View>(tile).performClick()
            // nextStartedActivity removes the intent it returns, so each tile's check sees only
            // the activity its own click started.
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun pendingRowsShowTheirMarkersAndTheUploadButton() {
        // The controller is kept so that pause().resume() can rerun onResume after rows are added.
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        shadowOf(app).grantPermissions(*permissions)
        val activity = controller.setup().get()
        val upload = activity.findViewById<View>(R.id.synchronizeBtn)
        val objects = activity.findViewById<View>(R.id.objectCardNotificationImageView)
        val tasks = activity.findViewById<View>(R.id.tasksJournalNotificationImageView)
        // With an empty Realm and no tasks, the upload button and both markers start hidden.
        waitFor { upload.visibility == View.GONE && objects.visibility == View.GONE && tasks.visibility == View.GONE }

        // A transport record saved for later and an unconfirmed task 7 are expected to show the
        // upload button, the object marker and the tasks marker, while the KNS marker stays
        // hidden.
        TransportRecord().apply { objectId = 4; stampNo = "T1" }.saveForLatter()
        Notification.mergeNotification(Notification().apply { stID = 7 })
        controller.pause().resume()
        waitFor { upload.visibility == View.VISIBLE && objects.visibility == View.VISIBLE && tasks.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.knsCardNotificationImageView).visibility)
    }

    @Test
    fun uploadWithoutNetworkShowsTheErrorAndWithNetworkQueuesTheResend() {
        // Saved before launch, so the upload button is visible from the start.
        TransportRecord().apply { objectId = 4 }.saveForLatter()
        val activity = launch()
        val upload = activity.findViewById<View>(R.id.synchronizeBtn)
        waitFor { upload.visibility == View.VISIBLE }
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The current network is kept so it can be restored after the offline click.
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // With no active network, the click shows the no-internet alert instead of queuing work.
        connectivity.setActiveNetworkInfo(null)
        upload.performClick()
        assertEquals(app.getString(R.string.no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        connectivity.setActiveNetworkInfo(network)
        val work = WorkManager.getInstance(app)
        val before = work.getWorkInfosForUniqueWork("repeatRequestWorker").get().map { it.id }
        upload.performClick()
        val after = work.getWorkInfosForUniqueWork("repeatRequestWorker").get().map { it.id }
        // One entry whose ids differ from the earlier ones shows that the click enqueued new work
        // under the unique name repeatRequestWorker.
        assertEquals(1, after.size)
        assertNotEquals(before, after)
    }

    @Test
    fun menuSettingsOpensThePreferencesAndSyncQueuesTheSync() {
        val activity = launch()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.settings))
        assertEquals(PreferenceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        val work = WorkManager.getInstance(app)
        // The same before-and-after id comparison, this time for the syncWorker unique work queued
        // by the sync menu item.
        val before = work.getWorkInfosForUniqueWork("syncWorker").get().map { it.id }
        activity.onOptionsItemSelected(RoboMenuItem(R.id.sync))
        assertNotEquals(before, work.getWorkInfosForUniqueWork("syncWorker").get().map { it.id })
    }

    @Test
    fun theRegisteredDevicesPushTokenReachesTheServer() {
        // A new token on a registered device is sent at launch. The server must hold the stored
        // token for test-device-01, a toast confirms it, and the flag drops to false.
        GlobalPreference.isFbTokenNew = true
        launch()
        waitFor { ApiServer.token("test-device-01") != null }
        assertEquals(GlobalPreference.fbToken, ApiServer.token("test-device-01"))
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.firebase_token_sent) }
        assertEquals(false, GlobalPreference.isFbTokenNew)
    }

    @Test
    fun testModeFramesTheScreenAndNamesItInTheSubtitle() {
        GlobalPreference.testMode = true
        val activity = launch()
        // In test mode the subtitle is the version text followed by the test-mode string, and the
        // root layout gets a foreground drawable.
        assertEquals("Version 1.9.8 ${app.getString(R.string.test_mode)}", activity.findViewById<Toolbar>(R.id.toolbar).subtitle)
        assertNotNull(activity.findViewById<View>(R.id.relativeLayout).foreground)
    }

    @Test
    fun anUnregisteredDeviceIsRemindedToRegister() {
        // An unregistered device gets a toast asking it to register, and no token reaches the
        // server for its id.
        GlobalPreference.isRegistered = false
        launch()
        assertEquals(app.getString(R.string.please_register_device), ShadowToast.getTextOfLatestToast())
        assertEquals(null, ApiServer.token("test-device-01"))
    }
}
