/*
 * Maps a numeric mode onto WebSettings cache modes: 1 no cache, 2 cache else network, 3 cache
 * only, anything else default.
 */
package com.dralanix.uniwebview

import android.webkit.WebSettings

class CacheModeSetter(val mode: Int): ((UniWebViewView) -> Unit) {
    override operator fun invoke(webView: UniWebViewView) {
        webView.webView.settings.cacheMode = when (mode) {
            1 -> WebSettings.LOAD_NO_CACHE
            2 -> WebSettings.LOAD_CACHE_ELSE_NETWORK
            3 -> WebSettings.LOAD_CACHE_ONLY
            else -> WebSettings.LOAD_DEFAULT
        }
    }
}
