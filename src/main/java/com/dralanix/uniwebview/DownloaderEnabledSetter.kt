/*
 * Turns the web view's downloader on or off through its enabled flag.
 */
package com.dralanix.uniwebview

class DownloaderEnabledSetter(val enabled: Boolean): ((UniWebViewView) -> Unit) {
    override operator fun invoke(webView: UniWebViewView) {
        webView.webView.downloader.enabled = enabled
    }
}
