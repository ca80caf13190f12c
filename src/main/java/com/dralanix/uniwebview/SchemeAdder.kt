/*
 * Adds one URL scheme to the allowed schemes in the web view's URL rules.
 */
package com.dralanix.uniwebview

class SchemeAdder(private val scheme: String): ((UniWebViewView) -> Unit) {
    override operator fun invoke(webView: UniWebViewView) {
        webView.webView.urlRules.schemeRules.allowedSchemes.add(scheme)
    }
}
