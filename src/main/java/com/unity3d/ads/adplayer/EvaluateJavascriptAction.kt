/*
 * Runs the given script in the container's web view; exceptions reach the caller.
 */
package com.unity3d.ads.adplayer

internal class EvaluateJavascriptAction(
    private val container: AndroidWebViewContainer,
    private val selectedString: String
) {
    fun run() {
        container.webView.evaluateJavascript(selectedString, null)
    }
}
