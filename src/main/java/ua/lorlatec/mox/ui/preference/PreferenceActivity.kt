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

/**
 * The injected managers are passed to the fragments this activity opens.
 */
class PreferenceActivity : BasePreferenceActivity(R.layout.preference_activity_layout) {
    @Inject
    lateinit var syncManager: SyncManager

    @Inject
    lateinit var cardManager: BindManager

    @Inject
    lateinit var prefsManager: SwatStateSync

    @Inject
    lateinit var deviceManager: DeviceManager

    /**
     * Assigned in onCreate. Calling an open method or the back handler earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fm: FragmentManager

    fun openDeviceFragment() {
        fm.o()
            .o(R.id.container, DevicePreferenceFragment.newInstance(deviceManager))
            .g(null)
            .h()
    }

    fun openSyncFragment() {
        fm
            .o()
            .o(R.id.container, SyncSettingsFragment.newInstance(syncManager))
            .g(null)
            .h()
    }

    /**
     * Finishes only when fm.p0() is not above zero.
     */
    override fun onBackPressed() {
        val fm: FragmentManager = fm
        if (fm.p0() > 0) {
            fm.a1()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fm = supportFragmentManager
        // The main preference fragment fills the container first, and the open methods replace it
        // in the same container.
        fm
            .o()
            .o(R.id.container, MainPreferenceFragment())
            .h()
    }
}
