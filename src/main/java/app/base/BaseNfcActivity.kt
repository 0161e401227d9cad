/*
 * Base for screens that read NFC tags. While the activity is resumed, it claims foreground NFC
 * dispatch. Each tag intent that comes back through onNewIntent goes to the subclass's
 * TagViewModel, and the job that view model returns is started. onResume enables dispatch and
 * onPause disables it, so the two stay paired. On emulators, dispatch is skipped entirely.
 */
package app.base

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.tech.MifareClassic
import android.os.Build
import android.view.MenuItem
import android.view.View
import androidx.annotation.LayoutRes
import app.util.DeviceUtils

@Suppress("SameParameterValue")
abstract class BaseNfcActivity(
    @LayoutRes layoutResId: Int
) : HardwareCheckActivity(layoutResId) {
    val nfcViewsById: MutableMap<Int, View> = mutableMapOf()

    abstract fun getTagViewModel(): TagViewModel


    /**
     * A hit returns the cached view. A miss calls findViewById and caches only a non-null result,
     * so an ID that is absent is looked up again on the next call.
     */
    override fun findCachedView(id: Int): View? =
        nfcViewsById[id] ?: findViewById<View>(id)?.also { nfcViewsById[id] = it }

    fun enableNfcDispatch() {
        if (DeviceUtils.isEmulator()) {
            return
        }

        try {
            // From Android 12, a PendingIntent must state its mutability. It is mutable so the
            // system can add the tag extras to the intent it delivers.
            val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE
            } else {
                0
            }
            // SINGLE_TOP on an intent for the runtime class sends tags to this running instance
            // through onNewIntent instead of starting a new one.
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                Intent(
                    this,
                    javaClass
                ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                pendingIntentFlags
            )

            val filters =
                arrayOf<IntentFilter>(
                    IntentFilter().also {
                        it.addAction(NfcAdapter.ACTION_TAG_DISCOVERED)
                        it.addAction(NfcAdapter.ACTION_NDEF_DISCOVERED)
                        it.addAction(NfcAdapter.ACTION_TECH_DISCOVERED)
                    }
                )

            // Only tech-discovered tags that support MifareClassic match this list.
            val techLists =
                arrayOf<Array<String>>(arrayOf<String>(MifareClassic::class.java.getName()))
            NfcAdapter.getDefaultAdapter(this)
                .enableForegroundDispatch(this, pendingIntent, filters, techLists)
        } catch (it: Exception) {
            it.printStackTrace()
        }
    }

    fun disableNfcDispatch() {

        if (DeviceUtils.isEmulator()) {
            return
        }


        try {
            NfcAdapter.getDefaultAdapter(this).disableForegroundDispatch(this)
        } catch (it: Exception) {
            it.printStackTrace()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null && (
                    NfcAdapter.ACTION_TAG_DISCOVERED == intent.action ||
                            NfcAdapter.ACTION_NDEF_DISCOVERED == intent.action ||
                            NfcAdapter.ACTION_TECH_DISCOVERED == intent.action)
        ) {
            // start() begins the returned Job if it was created lazily; on a job already running
            // it does nothing.
            getTagViewModel().handleTag(intent).start()
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.getItemId()) {
        android.R.id.home -> {
            onBackPressed()
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        disableNfcDispatch()
    }


    override fun onResume() {
        super.onResume()
        enableNfcDispatch()
    }
}
