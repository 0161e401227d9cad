package app.util2

import java.lang.reflect.Method

open class SuppressionHelper {

    private object SuppressedMethodLookup {
        val addSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            // If Throwable has no public addSuppressed(Throwable), this stays null.
            addSuppressedMethod = methods.firstOrNull {
                it.name == "addSuppressed"
                        && it.parameterTypes.singleOrNull() == Throwable::class.java
            }

            // Looked up, but the result is not kept
            methods.firstOrNull { it.name == "getSuppressed" }
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When the method was not found, this does nothing and the exception is not attached.
        SuppressedMethodLookup.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStackTraceSink(): StackTraceSink {
        return StackTraceSinkImpl()
    }
}
