package com.dralanix.uniwebview

import android.view.View
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebView

/** Runs the game's JavaScript in one view and hands the results back as events. */
class WebViewController(val view: UniWebViewView) {
    fun evaluateJavaScript(js: String) = view.webView.evaluateJavascript(js, resultOf(0))

    fun addJavaScript(js: String) = view.webView.evaluateJavascript(js, resultOf(1))

    /** The callback takes any value; the web view hands it strings. */
    @Suppress("UNCHECKED_CAST")
    private fun resultOf(kind: Int) = StringValueCallback(view.name, this, kind) as ValueCallback<String>

    companion object {
        @JvmStatic
        fun onJavaScriptResult(gameObjectName: String, controller: WebViewController, result: String?) =
            controller.view.sender.sendEventWithMessage(gameObjectName, JsEventType.EvalJavaScriptFinished, result ?: "")

        @JvmStatic
        fun onJavaScriptCallbackResult(gameObjectName: String, controller: WebViewController, result: String?) =
            controller.view.sender.sendEventWithMessage(gameObjectName, JsEventType.AddJavaScriptFinished, result ?: "")

        /**
         * With the callout off a long click is consumed. On an image, with downloads on, the
         * image is downloaded (with events when the context menu's download event is on).
         */
        @JvmStatic
        fun handleLongClick(view: View): Boolean {
            val webView = view as UniWebViewWebView
            if (!webView.calloutOn) {
                return true
            }
            val hit = webView.hitTestResult
            val url = hit.extra
            if ((hit.type == WebView.HitTestResult.IMAGE_TYPE || hit.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
                && url != null && webView.downloader.enabled) {
                webView.downloader.download(DownloadTask(UrlType(url), URLUtil.guessFileName(url, null, null),
                    webView.downloadEventForContextMenu))
                return true
            }
            return false
        }
    }
}
