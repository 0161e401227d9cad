/*
 * Hosts the settings screens in one container, starting with the main preference fragment.
 * openDeviceFragment and openSyncFragment replace the current screen with the device or sync
 * settings. Each passes an injected manager to the new fragment and pushes a back-stack entry, so
 * back returns to the screen that was replaced.
 */
package ua.lorlatec.mox.ui.preference

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.bind.BindManager
import app.bind.DeviceManager
import app.bind.SwatStateSync
import app.bind.SyncManager
import app.sync.settings.DevicePreferenceFragment
import app.sync.settings.MainPreferenceFragment
import app.sync.settings.SyncSettingsFragment
import javax.inject.Inject
import ua.lorlatec.mox.R

class PreferenceActivity : BasePreferenceActivity(R.layout.preference_activity_layout) {
    @Inject
    lateinit var syncManager: SyncManager

    @Inject
    lateinit var bindManager: BindManager

    @Inject
    lateinit var swatStateSync: SwatStateSync

    @Inject
    lateinit var deviceManager: DeviceManager

    /**
     * Set in onCreate. Calling either open method or pressing back before that throws, because the
     * property is lateinit.
     */
    lateinit var fm: FragmentManager

    fun openDeviceFragment() {
        fm.beginTransaction()
            .replace(R.id.container, DevicePreferenceFragment.newInstance(deviceManager))
            .addToBackStack(null)
            .commit()
    }

    fun openSyncFragment() {
        fm
            .beginTransaction()
            .replace(R.id.container, SyncSettingsFragment.createFragment(syncManager))
            .addToBackStack(null)
            .commit()
    }

    /**
     * Finishes only when the back stack is empty.
     */
    override fun onBackPressed() {
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fm = supportFragmentManager
        // No back-stack entry is added here, so back on the main screen finishes the activity.
        fm
            .beginTransaction()
            .replace(R.id.container, MainPreferenceFragment())
            .commit()
    }
}
