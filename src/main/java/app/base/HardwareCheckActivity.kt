/*
 * Base activity that checks device prerequisites and shows the app's dialogs. On create it
 * installs the layout's toolbar as the action bar, adds an up arrow except on MainActivity, and
 * sets orientation except on PhotoActivity. On every resume it re-checks NFC and, in test mode,
 * turns the toolbar text red. The info, NFC and progress dialogs are kept in fields so they can be
 * dismissed later. It also starts and stops LocationUpdatesService.
 */
package app.base

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.location.LocationManager
import android.nfc.NfcManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeErrorDialog
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeProgressDialog
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.preference.GlobalPreference
import ua.lorlatec.mox.core.service.LocationUpdatesService
import ua.lorlatec.mox.ui.main.MainActivity
import ua.lorlatec.mox.ui.photo.PhotoActivity

open class HardwareCheckActivity(
    @LayoutRes layoutResId:
    Int
) : AppCompatActivity(layoutResId) {
    val viewsById: MutableMap<Int, View> = mutableMapOf()
    private var infoDialog: Dialog? = null
    private var nfcDialog: Dialog? = null
    private var progressDialog: Dialog? = null

    /**
     * A miss falls back to findViewById and caches only non-null results.
     */
    open fun findCachedView(id: Int): View? =
        viewsById[id] ?: findViewById<View>(id)?.also { viewsById[id] = it }

    /**
     * Check if the GPS navigation service is enabled.
     */
    fun checkGpsEnabled(): Boolean {
        // When location is off, this returns false and shows the blocking GPS dialog, so callers
        // should stop on false.
        if (!isLocationEnabled()) {
            showGpsDisabledDialog()
            return false
        }
        return true
    }

    fun checkNfcEnabled() {
        val manager = getSystemService(Context.NFC_SERVICE) as NfcManager
        // A null adapter means the device has no NFC, and then no dialog is shown. Only an adapter
        // that exists but is switched off triggers the dialog.
        manager.defaultAdapter?.let {
            if (!it.isEnabled) {
                showNfcDisabledDialog()
            }
        }
    }

    fun dismissInfoDialog() {
        infoDialog?.dismiss()
    }

    fun dismissNfcDialog() {
        nfcDialog?.dismiss()
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }


    private fun isLocationEnabled(): Boolean {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        // From Android 9 the single location switch decides. Before that, both the GPS and network
        // providers must be on, so GPS alone gives false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) manager.isLocationEnabled
        else manager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate inflates the layout passed to the constructor, so the toolbar can only be
        // found after this call.
        super.onCreate(savedInstanceState)

        setSupportActionBar(findCachedView(R.id.toolbar) as Toolbar?)
        if (this !is MainActivity) {
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // Every activity except PhotoActivity ends with orientation NOSENSOR, which ignores the
        // rotation sensor.
        if (this !is PhotoActivity) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        }
    }


    /**
     * Handles option item.
     *
     * @param item Menu item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.getItemId()) {
        android.R.id.home -> {
            onBackPressed()
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // This runs on each resume, so coming back from the NFC settings screen re-checks and
        // shows the dialog again if NFC is still off.
        checkNfcEnabled()

        // In test mode the layout must contain R.id.toolbar, because the casts below are non-null.
        if (GlobalPreference.testMode) {
            (findCachedView(R.id.toolbar) as Toolbar).setSubtitleTextColor(getColor(R.color.red))
            (findCachedView(R.id.toolbar) as Toolbar).setTitleTextColor(getColor(R.color.red))
        }
    }

    fun showErrorDialog(title: String, message: String) {
        AwesomeErrorDialog(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(true)
            .show()

    }

    fun showInfoDialog(title: String, message: String) {
        infoDialog = AwesomeInfoDialog(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(true)
            .show()
    }

    fun showGpsDisabledDialog() {
        // The dialog is not cancelable and not stored, so it stays until its button is used. Each
        // call makes a new one.
        AwesomeInfoDialog(this)
            .setTitle(R.string.cant_use_app_with_disabled_gps)
            .setCancelable(false)
            .setPositiveButtonText(getString(R.string.enable))
            .setPositiveButtonClick {
                startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0)
            }
            .show()
    }

    fun showNfcDisabledDialog() {
        // One dialog at a time: the one from an earlier resume goes first.
        dismissNfcDialog()
        nfcDialog = AwesomeInfoDialog(this)
            .setTitle(R.string.nfc)
            .setMessage(R.string.cant_use_app_with_disabled_nfc)
            .setCancelable(false)
            .setPositiveButtonText(getString(R.string.enable))
            .setPositiveButtonClick {
                // The dialog is dismissed before leaving for settings, so it is gone when the user
                // comes back; onResume shows a fresh one if NFC is still off.
                dismissNfcDialog()
                startActivityForResult(Intent(Settings.ACTION_NFC_SETTINGS), 0)
            }
            .show()
    }

    fun showProgressDialog(title: String, message: String): Dialog {
        progressDialog = AwesomeProgressDialog(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(true)
            .show()
        // Returns the dialog it also stores, so either the caller or dismissProgressDialog can
        // close it.
        return progressDialog!!
    }

    fun showSuccessDialog(title: String, message: String) {
        AwesomeSuccessDialog(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(true)
            .show()
    }

    fun startLocationService() = startService(Intent(this, LocationUpdatesService::class.java))
    fun stopLocationService() = stopService(Intent(this, LocationUpdatesService::class.java))

    companion object {
        // Pairs of color and icon resources for the locked and unlocked states.
        val lockedStatus = R.color.red to R.drawable.ic_lock_outline
        val unlockedStatus = R.color.primary_dark to R.drawable.ic_lock_open
    }
}
