/*
 * Hosts the KNS control-event screen, whose content lives in a NavHostFragment, and runs location
 * tracking while the screen is in use. Back and up presses first try to pop the navigation stack
 * and fall back to the activity's default handling only when nothing is popped. The location
 * service starts on resume if checkGpsEnabled returns true and stops on every onStop.
 */
package ua.lorlatec.mox.ui.nfc.card.read.kns.check

import android.os.Bundle
import androidx.activity.viewModels
import androidx.navigation.fragment.NavHostFragment
import app.base.TagViewModel
import ua.lorlatec.mox.R

/**
 * Activity that handles the specific logic for KNS defined control event.
 */
class ActivityKnsControl : CheckKnsBase(R.layout.activity_kns_control) {

  /**
   * Set in onCreate. Reading it earlier throws, because it is lateinit.
   */
  private lateinit var navHostFragment: NavHostFragment
  private val viewModel: KnsControlViewModel by viewModels()
  override fun getTagViewModel(): TagViewModel {
    return viewModel
  }

  override fun onSupportNavigateUp(): Boolean {
    return navHostFragment.navController.navigateUp() || super.onSupportNavigateUp()
  }

  @Suppress("DEPRECATION")
  override fun onBackPressed() {
    // If navigateUp returns false there is no destination to pop, so the default back handling
    // runs.
    if (!navHostFragment.navController.navigateUp()) super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    navHostFragment =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
  }

  override fun onResume() {
    super.onResume()
    if (checkGpsEnabled()) startLocationService()
  }

  override fun onStop() {
    super.onStop()
    stopLocationService()
  }
}
