/*
 * Builds Handler objects bound to a Looper, picking plain or asynchronous handlers by API level
 * through reflection. On first use, the object's initializer builds one async handler on the main
 * looper and wraps it.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainHandlers {

    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // Any exception while building the main-looper handler or its wrapper is caught by
        // runCatching and becomes null.
        val initialized: MainThreadBase? = runCatching {
            MainHandlerContext(createHandler(Looper.getMainLooper(), true))
        }.getOrNull()
    }

    // Async handlers come from Handler.createAsync on API 28+ and from the hidden async constructor on API 16-27.
    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (async and (Build.VERSION.SDK_INT in 16..<28)) {
            val constructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType,
                )
            } catch (e: NoSuchMethodException) {
                // If the three-argument constructor is absent, this falls back to a plain Handler
                // instead of throwing.
                return Handler(looper)
            }

            constructor.newInstance(looper, null, true)
        } else {
            // Non-async requests at any level, and async requests below API 16, end here. For
            // example, async=true on API 14 yields a plain Handler.
            if (!(async and (Build.VERSION.SDK_INT >= 28))){
                return Handler(looper)
            }

            val factory = Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java,
            )

            // createAsync is static, so it is invoked with a null receiver.
            factory.invoke(null, looper) as Handler
        }
    }
}
