/*
 * Runs the given script in the container's web view, discarding any exception the call throws.
 */
package com.unity3d.ads.adplayer

internal class ApplySafeAreaInsetsAction(private val container: AndroidWebViewContainer, private val js: String) {
    fun run() {
        runCatching {
            container.webView.evaluateJavascript(js, null)
        }
    }
}
