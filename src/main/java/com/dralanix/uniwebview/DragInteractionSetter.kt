/*
 * Forwards the drag-interaction flag to the web view inside a UniWebViewView.
 */
package com.dralanix.uniwebview

class DragInteractionSetter(private val enabled: Boolean): ((UniWebViewView) -> Unit) {
    override operator fun invoke(webView: UniWebViewView) {
        webView.webView.setDragInteractionEnabled(enabled)
    }
}
