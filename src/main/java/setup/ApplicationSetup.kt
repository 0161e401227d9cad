package setup

import android.app.Application
import com.jakewharton.threetenabp.AndroidThreeTen

/**
 * Loads the time-zone data of the date-time library before any date is used.
 */
object ApplicationSetup {
    @JvmStatic
    fun init(application: Application) = AndroidThreeTen.init(application)
}
