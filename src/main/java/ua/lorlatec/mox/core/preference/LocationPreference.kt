/*
 * Stores the last known longitude and latitude as floats, both 0 until first written.
 */
package ua.lorlatec.mox.core.preference

import com.chibatching.kotpref.KotprefModel

object LocationPreference : KotprefModel() {
    private val longitudeDelegate = floatPref(0f)
    var longitude by longitudeDelegate

    private val latitudeDelegate = floatPref(0f)
    var latitude by latitudeDelegate
}
