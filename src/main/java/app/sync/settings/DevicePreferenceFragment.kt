/*
 * Settings screen for the device: it shows the ID from GlobalPreference and copies it on tap,
 * edits a PIN shown with its digits masked, and triggers registration. newInstance must supply
 * deviceManager, which only the registration click reads. Registration runs on an IO coroutine
 * tied to the fragment lifecycle, saves the result in GlobalPreference, then switches to Main for
 * the outcome toast.
 */
package app.sync.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.bind.DeviceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ua.lorlatec.mox.R
import ua.lorlatec.mox.core.preference.GlobalPreference

/** Настройки устройства */
class DevicePreferenceFragment : PreferenceFragmentCompat() {

  /**
   * Because it is lateinit, reading it before newInstance assigns it throws.
   */
  lateinit var deviceManager: DeviceManager

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    setPreferencesFromResource(R.xml.device_preference_screen, rootKey)
    // Идентификатор устройства, по нажатию копируется в буфер обмена
    findPreference<Preference>(getString(R.string.device_id_key))?.apply {
      summary = GlobalPreference.deviceId
      setOnPreferenceClickListener {
        // With no context the clipboard is null, so nothing is copied and no toast appears, yet
        // the click still counts as handled.
        val clipboard =
          context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        if (clipboard != null) {
          val clip = ClipData.newPlainText(title, summary)
          clipboard.setPrimaryClip(clip)
          Toast.makeText(context, R.string.id_copied, Toast.LENGTH_SHORT).show()
        }
        true
      }
    }
    // Пин код, в описании цифры скрыты звёздочками
    findPreference<EditTextPreference>(getString(R.string.device_pin_key))?.apply {
      // Each digit becomes an asterisk, so "1234" shows as "****", while other characters stay
      // visible.
      summary = GlobalPreference.devicePin.replace("\\d".toRegex(), "*")
      setOnPreferenceChangeListener { _, newValue ->
        GlobalPreference.devicePin = newValue.toString().trim()
        // The summary is recomputed from the trimmed value just stored, so surrounding spaces
        // never affect the mask.
        summary = GlobalPreference.devicePin.replace("\\d".toRegex(), "*")
        true
      }
    }
    // Регистрация устройства
    findPreference<Preference>(getString(R.string.register_device_key))?.apply {
      setOnPreferenceClickListener {
        // The click returns true at once, and the toast arrives only after registerDevice
        // finishes.
        lifecycleScope.launch(Dispatchers.IO) {
          val registered = deviceManager.registerDevice()
          GlobalPreference.isRegistered = registered
          if (GlobalPreference.isRegistered) {
            // Toasts are posted to Main because they must be shown from the UI thread.
            launch(Dispatchers.Main) {
              Toast.makeText(
                  requireActivity(), getString(R.string.device_reg_accept), Toast.LENGTH_SHORT
                )
                .show()
            }
          } else
            launch(Dispatchers.Main) {
              Toast.makeText(
                  requireActivity(), getString(R.string.device_reg_denied), Toast.LENGTH_SHORT
                )
                .show()
            }
        }
        true
      }
    }
  }

  companion object {
    fun newInstance(deviceManager: DeviceManager): DevicePreferenceFragment {
      val fragment = DevicePreferenceFragment()
      fragment.deviceManager = deviceManager
      return fragment
    }
  }
}
