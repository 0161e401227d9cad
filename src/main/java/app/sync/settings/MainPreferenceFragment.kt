/*
 * Root settings list with two entries; each click casts the host activity to PreferenceActivity
 * and asks it to open the sync or device settings fragment.
 */
package app.sync.settings

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import ua.lorlatec.mox.R
import ua.lorlatec.mox.ui.preference.PreferenceActivity

/** Стартовый список настроек */
class MainPreferenceFragment : PreferenceFragmentCompat() {

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    setPreferencesFromResource(R.xml.preference_select_list, rootKey)
    // Настройки синхронизации
    findPreference<Preference>(getString(R.string.sync_preference_screen_key))!!.apply {
      setOnPreferenceClickListener {
        // The cast throws ClassCastException when the fragment is hosted by any other activity.
        val act = activity as PreferenceActivity
        act.openSyncFragment()
        true
      }
    }
    // Регистрация
    findPreference<Preference>(getString(R.string.device_preference_screen_key))!!.apply {
      setOnPreferenceClickListener {
        val act = activity as PreferenceActivity
        act.openDeviceFragment()
        true
      }
    }
  }
}
