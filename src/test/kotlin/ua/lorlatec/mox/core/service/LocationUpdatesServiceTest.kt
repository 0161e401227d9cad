/*
 * Starts LocationUpdatesService with the GPS provider enabled in the shadow LocationManager,
 * simulates one fix and checks that its coordinates end up in LocationPreference. Kotpref is
 * initialised before the service is created, because LocationPreference is a Kotpref object and
 * reads through it.
 */
package ua.lorlatec.mox.core.service

import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.chibatching.kotpref.Kotpref
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ua.lorlatec.mox.core.preference.LocationPreference

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationUpdatesServiceTest {
    @Test
    fun gpsFixIsStoredInLocationPreference() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        Kotpref.init(context)
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        Robolectric.buildService(LocationUpdatesService::class.java).create()

        // Listeners for the simulated fix are called through the main looper, so idle() must run
        // before the preference is read.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 50.45; longitude = 30.52 })
        shadowOf(Looper.getMainLooper()).idle()

        // LocationPreference stores floats, so 50.45 as a double is compared as 50.45f within
        // 1e-5.
        assertEquals(50.45f, LocationPreference.latitude, 1e-5f)
        assertEquals(30.52f, LocationPreference.longitude, 1e-5f)
    }
}
