/*
 * Base view model that handles tag intents as coroutine jobs; active changes only through activate
 * and deactivate.
 */
package app.base

import android.content.Intent
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Job

abstract class TagViewModel : ViewModel() {
    var active = false
        private set

    fun activate() {
        active = true
    }

    fun deactivate() {
        active = false
    }

    abstract fun handleTag(intent: Intent): Job
}
