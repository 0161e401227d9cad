package ua.lorlatec.mox.core.preference

import r2.c_2

object LocationPreference : c_2() {
    /**
     * Each coordinate is stored separately, so a pair of writes is not atomic.
     */
    private val longitudeDelegate = f(0f)
    var longitude by longitudeDelegate

    private val latitudeDelegate = f(0f)
    var latitude by latitudeDelegate
}
