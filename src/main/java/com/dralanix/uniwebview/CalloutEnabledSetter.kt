/*
 * Forwards the callout flag to the web view inside a UniWebViewView.
 */
package com.dralanix.uniwebview

class CalloutEnabledSetter(private val enabled: Boolean): ((UniWebViewView) -> Unit) {
    override operator fun invoke(webView: UniWebViewView) {
        webView.webView.setCalloutEnabled(enabled)
    }
}
