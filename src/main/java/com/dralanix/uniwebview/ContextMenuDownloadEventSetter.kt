/*
 * Forwards the flag for sending download events from the context menu to the web view.
 */
package com.dralanix.uniwebview

class ContextMenuDownloadEventSetter(private val enabled: Boolean): ((UniWebViewView) -> Unit) {
    override operator fun invoke(webView: UniWebViewView) {
        webView.webView.setSendDownloadEventForContextMenu(enabled)
    }
}
