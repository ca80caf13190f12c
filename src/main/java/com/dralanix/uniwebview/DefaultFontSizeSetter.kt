/*
 * Forwards the given default font size to the web view unchanged.
 */
package com.dralanix.uniwebview

class DefaultFontSizeSetter(val size: Int): ((UniWebViewView) -> Unit) {
    override operator fun invoke(view: UniWebViewView) {
        view.webView.setDefaultFontSize(size)
    }
}
