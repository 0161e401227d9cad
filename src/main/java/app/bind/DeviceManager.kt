/*
 * Queries and reports device state through the service and keeps the results in GlobalPreference:
 * getDeviceAdmin copies the admin and test-device flags, registerDevice stores and returns the
 * registration flag, and postAppDeviceInfo reports installed app versions. Each call catches any
 * exception and only logs it, so callers never see a failure. After a thrown or failed call the
 * stored flags stay as they were, except that registerDevice writes false for an unsuccessful
 * response.
 */
package app.bind

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import app.network.service.DeviceService
import ua.lorlatec.mox.core.dao.AppDeviceInfo
import ua.lorlatec.mox.core.dao.AppInfo
import ua.lorlatec.mox.core.preference.GlobalPreference
import java.util.Date
import java.util.Locale

class DeviceManager(private val api: DeviceService) {

    suspend fun getDeviceAdmin() {
        try {
            api.getDeviceInfo().apply {
                if (isSuccessful) {
                    // Reached only on a successful response; an empty body makes the !! throw,
                    // which the catch logs, leaving both flags unchanged.
                    GlobalPreference.deviceAdmin = body()!!.isNFCAdmin
                    GlobalPreference.isTestDevice = body()!!.IsTestDevice
                }
            }
        } catch (e: Exception) {
            Log.d(e.javaClass.simpleName, e.toString())
        }
    }

    suspend fun postAppDeviceInfo(packageManager: PackageManager) {
        val deviceInfo = AppDeviceInfo()
        // Each package adds one entry only when it is installed; with none installed, an empty
        // list is still posted.
        getPackageInfoOrNull(packageManager, "ua.lorlatec.mag")?.let {
            deviceInfo.info.add(AppInfo().apply {
                appName = "MA"
                ver = it.versionName
                initDate = Date(it.lastUpdateTime)
            })
        }
        getPackageInfoOrNull(packageManager, "ua.lorlatec.grain")?.let {
            deviceInfo.info.add(AppInfo().apply {
                appName = "GF"
                ver = it.versionName
                initDate = Date(it.lastUpdateTime)
            })
        }
        getPackageInfoOrNull(packageManager, "ua.lorlatec.mox")?.let {
            deviceInfo.info.add(AppInfo().apply {
                appName = "MX"
                ver = it.versionName
                initDate = Date(it.lastUpdateTime)
            })
        }
        try {
            api.postAppDeviceInfo(deviceInfo)
        } catch (e: Exception) {
            Log.d(e.javaClass.simpleName, e.toString())
        }
    }

    // повертає стан isRegistered
    suspend fun registerDevice(): Boolean {
        try {
            api.registerDevice(GlobalPreference.devicePin).apply {
                // Elvis binds tighter than &&, so a null body counts as false; the body text is
                // lowercased first, so "TRUE" also registers.
                GlobalPreference.isRegistered = this.isSuccessful && body()?.toString()?.lowercase(Locale.getDefault())?.equals("true") ?: false
            }
            // The value returned is isRegistered, read after it has been written.
            return GlobalPreference.isRegistered
        } catch (e: Exception) {
            Log.d(e.javaClass.simpleName, e.toString())
        }
        return false
    }

    private fun getPackageInfoOrNull(
        packageManager: PackageManager,
        packageName: String
    ): PackageInfo? {
        // A missing package raises NameNotFoundException, which becomes null so the caller skips
        // that entry.
        return try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

}
