/*
 * Adds one domain to the allowed domains in the web view's domain config.
 */
package com.dralanix.uniwebview

class DomainAdder(private val domain: String): ((UniWebViewView) -> Unit) {
    override operator fun invoke(webView: UniWebViewView) {
        webView.webView.domainConfig.allowedDomains.add(domain)
    }
}
