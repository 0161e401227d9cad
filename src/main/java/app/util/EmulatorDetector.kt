package app.util

import android.os.Build

internal object EmulatorDetector : () -> Boolean {
  /**
   * True if any build-property check matches, PRODUCT equal to google_sdk included; false only when
   * every check fails, as on a real device.
   */
  override fun invoke(): Boolean {
    val fingerprint: String = Build.FINGERPRINT
    if (!fingerprint.startsWith("generic")) {
      if (!fingerprint.startsWith("unknown")) {
        val model: String = Build.MODEL
        if (!model.contains("google_sdk")) {
          if (!model.contains("Emulator")) {
            if (!model.contains("Android SDK built for x86")) {
              if (!Build.MANUFACTURER.contains("Genymotion") &&
                  !(Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))) {
                val product: String? = Build.PRODUCT
                return "google_sdk" == product
              }
            }
          }
        }
      }
    }

    return true
  }
}
