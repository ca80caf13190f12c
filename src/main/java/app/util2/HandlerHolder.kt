package app.util2

import android.os.Handler

/** Holds the main thread's handler that MainThreadHandler creates and WatcherDisposable posts to. */
class HandlerHolder(val immediate: Boolean, val handler: Handler)
