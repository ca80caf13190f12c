/*
 * Adds one domain to the frame domains in the web view's URL rules.
 */
package com.dralanix.uniwebview

class FrameDomainAdder(private val domain: String): ((UniWebViewView) -> Unit) {
    override operator fun invoke(webView: UniWebViewView) {
        webView.webView.urlRules.frameDomains.add(domain)
    }
}
