/*
 * Receives the web view's download requests and, while enabled, writes each file to the app's
 * external downloads folder, or to its files folder when that is unavailable. The bytes come
 * either from the data: URL itself or from a stream opened on the URL, fetched on a new thread.
 * The game object named after owner hears of the start, of the saved path or of the error through
 * owner.sender.
 */
package com.dralanix.uniwebview

import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.net.Uri
import android.webkit.DownloadListener
import android.webkit.URLUtil
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

/** Saves what the page offers for download into the app's download folder, when the game allows it. */
class Downloader(private val owner: UniWebViewView) : DownloadListener {
    /**
     * Starts off; while false, every download request from the page is dropped and no event is
     * sent.
     */
    var enabled = false

    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        if (!enabled) {
            return
        }
        // A data: URL is kept whole; the file name comes from URLUtil.guessFileName, using the
        // content disposition and MIME type.
        val type = if (url.startsWith("data:")) DataType(url) else UrlType(url)
        download(DownloadTask(type, URLUtil.guessFileName(url, contentDisposition, mimetype), true))
    }

    /** Fetches off the main thread; the events (when the task sends them) come on the main thread. */
    fun download(task: DownloadTask) {
        if (task.shouldSendEvent) {
            owner.sender.sendEventWithMessage(owner.name, JsEventType.FileDownloadStarted, task.fileName)
        }
        val context = owner.activity
        // getExternalFilesDir can return null when shared storage is unavailable, hence the
        // fallback.
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        val main = Handler(Looper.getMainLooper())
        thread {
            val saved = runCatching {
                val source = task.resolveSource()
                // Example: for "data:text/plain;base64,…" the header before the first comma ends
                // in ";base64", so the rest is Base64-decoded. For "data:text/plain,a%20b" the
                // rest is percent-decoded to "a b" and encoded as UTF-8.
                val bytes = if (task.downloadType is DataType) {
                    val data = source.substringAfter(',')
                    if (source.substringBefore(',').endsWith(";base64")) Base64.decode(data, Base64.DEFAULT)
                    else Uri.decode(data).toByteArray()
                } else {
                    URL(source).openStream().use { it.readBytes() }
                }
                // writeBytes replaces any file of the same name. The File is kept so that its path
                // can go out in the finished event.
                File(folder, task.fileName).apply { writeBytes(bytes) }
            }
            // A failure in fetching, decoding or writing is held in saved and reported on the main
            // thread with code -1 and the exception's text.
            main.post {
                if (task.shouldSendEvent) {
                    saved.onSuccess {
                        owner.sender.sendEventWithMessage(owner.name, JsEventType.FileDownloadFinished, it.path)
                    }.onFailure {
                        owner.sender.sendEventWithError(owner.name, JsEventType.FileDownloadErrorReceived,
                            WebErrorFactory.create(task.resolveSource(), -1, it.toString()))
                    }
                }
            }
        }
    }
}
