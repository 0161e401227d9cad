/*
 * Gives subclasses open hooks to replace: addSuppressed attaches an exception through a
 * reflectively found Throwable method, and defaultPlatformRandom returns Random.Default.
 */
package app.util2

import java.lang.reflect.Method
import kotlin.random.Random

open class PlatformImplementations {

    private object ReflectThrowable {
        val addSuppressed: Method?

        init {
            val methods = Throwable::class.java.methods
            // Runs once, on first use of the object; if no single-Throwable overload exists, the
            // field stays null and addSuppressed does nothing.
            addSuppressed = methods.firstOrNull {
                it.name == "addSuppressed"
                        && it.parameterTypes.singleOrNull() == Throwable::class.java
            }

            // Looked up, but the result is not kept
            methods.firstOrNull { it.name == "getSuppressed" }
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        ReflectThrowable.addSuppressed?.invoke(cause, exception)
    }

    open fun defaultPlatformRandom(): Random {
        return Random.Default
    }
}
