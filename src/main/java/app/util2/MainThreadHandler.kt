/*
 * Builds a Handler on the main looper whose messages are asynchronous where the platform allows,
 * with an ordinary Handler as the fallback.
 */
package app.util2

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

abstract class MainThreadHandler {
    companion object {
        @Volatile
        private var choreographer: Choreographer? = null
        /**
         * runCatching leaves handler null if building it throws, for example when the reflective
         * createAsync call fails, instead of failing class initialization.
         */
        val handler = runCatching {
            HandlerHolder(false, createHandler(Looper.getMainLooper()))
        }.getOrNull()

        // Creates an asynchronous handler; below API 28 the hidden constructor is used when present
        @JvmStatic
        fun createHandler(looper: Looper): Handler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
        } else {
            try {
                val constructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    java.lang.Boolean.TYPE
                )
                constructor.newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                // Without that constructor the result is a plain synchronous Handler.
                Handler(looper)
            }
        }
    }
}
