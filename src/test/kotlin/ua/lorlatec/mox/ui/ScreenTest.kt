package ua.lorlatec.mox.ui

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.chibatching.kotpref.KotprefPreferences
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.server.ApiServer
import ua.lorlatec.mox.core.preference.GlobalPreference
import java.util.UUID

/** A screen test: the server stand-in where the app's settings point, an empty Realm, a known device. */
abstract class ScreenTest {
    @Before
    fun startServer() {
        ApiServer.start(8089) // the port the app's server settings name
        // GlobalPreference (a Kotpref object) keeps the first test application's preferences: hand it this one's
        ReflectionHelpers.setField(GlobalPreference, "kotprefPreference\$delegate", lazyOf(KotprefPreferences(
            ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(GlobalPreference.kotprefName, 0))))
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().name("test-${UUID.randomUUID()}").build())
        GlobalPreference.deviceId = "test-device-01"
        GlobalPreference.isRegistered = true
        GlobalPreference.testMode = false
        GlobalPreference.needSynchronization = false
    }

    @After
    fun stopServer() = ApiServer.stop()

    /** Runs the main looper until the condition holds (background work posts to it). */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(condition())
    }
}
