/*
 * Passes a key and value string pair to the web view's setDomainPair unchanged.
 */
package com.dralanix.uniwebview

class DomainPairSetter(
    private val key: String,
    private val value: String):
    ((UniWebViewView) -> Unit) {
    override operator fun invoke(webView: UniWebViewView) {
        webView.webView.setDomainPair(key, value)
    }
}
