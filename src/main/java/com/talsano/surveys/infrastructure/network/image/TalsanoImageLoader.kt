package com.talsano.surveys.infrastructure.network.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import android.widget.ImageView
import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.infrastructure.network.UserAgentBuilder
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.WeakHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the survey's images (company logo, avatar, point images) from their absolute URLs into
 * image views, keeping decoded bitmaps in a small memory cache.
 */
class TalsanoImageLoader(
    private val logger: SdkLogger,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) {
    private val coroutineScope = CoroutineScope(mainDispatcher + SupervisorJob())
    /** The URL each view was last given, so a late download does not overwrite a newer one. */
    private val requestedUrls = Collections.synchronizedMap(WeakHashMap<ImageView, String?>())
    private val cache = object : LruCache<String, Bitmap>(CACHE_SIZE_BYTES) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    /**
     * Shows the image at [url] in [target]. A failure leaves the view as it is, and a view given
     * another URL meanwhile keeps that one.
     */
    fun loadImage(url: String?, target: ImageView) {
        requestedUrls[target] = url
        if (url.isNullOrBlank()) return
        cache.get(url)?.let {
            target.setImageBitmap(it)
            return
        }
        coroutineScope.launch {
            val bitmap = loadBitmap(url)
            if (requestedUrls[target] != url) return@launch
            if (bitmap != null) target.setImageBitmap(bitmap)
        }
    }

    /**
     * Downloads and decodes the image at [url]; null when that fails.
     */
    suspend fun loadBitmap(url: String): Bitmap? {
        cache.get(url)?.let { return it }
        return withContext(ioDispatcher) {
            try {
                download(url)?.also { cache.put(url, it) }
            } catch (e: Exception) {
                currentCoroutineContext().ensureActive()
                logger.error("Presentation", "Could not load image $url", e)
                null
            }
        }
    }

    private fun download(url: String): Bitmap? {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("User-Agent", UserAgentBuilder.build())
            if (connection.responseCode !in 200..299) {
                throw IOException("HTTP error ${connection.responseCode}")
            }
            val bytes = connection.inputStream.use { it.readBytes() }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        const val CACHE_SIZE_BYTES = 8 * 1024 * 1024
        const val TIMEOUT_MS = 15_000
    }
}
