package app.dispatch3

import com.applovin.shadow.okhttp3.internal.Util
import java.util.concurrent.ThreadFactory

class NamedThreadFactory(
    val name: String,
    val daemon: Boolean,
    val mode: Int,
) : ThreadFactory {

    // Mode 0 delegates to the shaded okhttp factory; any other mode builds the thread directly.
    override fun newThread(runnable: Runnable): Thread {
        when (mode) {
            0 -> return Util.b(name, daemon, runnable)
            else -> {
                // Every thread from this factory gets the same name; daemon status is set before
                // the thread is returned unstarted.
                val thread = Thread(runnable, name)
                thread.isDaemon = daemon
                return thread
            }
        }
    }
}
