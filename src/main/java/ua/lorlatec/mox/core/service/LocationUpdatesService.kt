/*
 * Keeps the device's latest GPS fix in LocationPreference while the service runs. onCreate
 * registers a listener with a minimum interval of 1000 ms and a minimum distance of 10 m, each fix
 * overwrites the stored latitude and longitude, and onDestroy unregisters the listener.
 * START_STICKY asks the system to recreate the service after it is killed, and binding is not
 * supported.
 */
package ua.lorlatec.mox.core.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import ua.lorlatec.mox.core.preference.LocationPreference

class LocationUpdatesService : Service() {

    private var locationManager: LocationManager? = null

    private val locationListener = LocationUpdateListener()

    override fun onCreate() {
        // requestLocationUpdates needs location permission to be granted already, or it throws
        // SecurityException from onCreate.
        locationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        locationManager?.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            1000,
            10f,
            locationListener
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Any exception from unregistering is swallowed so that onDestroy still finishes.
            locationManager?.removeUpdates(locationListener)
        } catch (ex: Exception) {
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private class LocationUpdateListener : LocationListener {
        override fun onLocationChanged(location: Location) {
            // Coordinates are narrowed to Float, whose step near 50 degrees is about 4e-6 degrees,
            // roughly half a metre of latitude.
            LocationPreference.latitude = location.latitude.toFloat()
            LocationPreference.longitude = location.longitude.toFloat()
            Log.e("TAG", "${LocationPreference.latitude} ${LocationPreference.longitude}")
        }
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}

    }
}
