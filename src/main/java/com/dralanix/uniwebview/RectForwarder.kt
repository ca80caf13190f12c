/*
 * Forwards a rectangle, two scale factors and a text string to updateRect, returning that call's
 * result rather than Unit.
 */
package com.dralanix.uniwebview

class RectForwarder(
    private val left: Int,
    private val top: Int,
    private val right: Int,
    private val bottom: Int,
    private val scaleX: Float,
    private val scaleY: Float,
    private val text: String): ((UniWebViewView) -> Any?) {
    override operator fun invoke(webView: UniWebViewView): Any? {
        return webView.updateRect(left, top, right, bottom, scaleX, scaleY, text)
    }
}
