package startup

import android.content.Context
import com.chibatching.kotpref.Kotpref

/**
 * Gives the preference models (Kotpref) their context at application start.
 */
class StartupInitializer private constructor() {
    fun init(context: Context) = Kotpref.init(context)

    companion object {
        val instance = StartupInitializer()
    }
}
