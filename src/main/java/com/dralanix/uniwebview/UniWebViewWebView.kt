/*
 * Configures the web view of a UniWebViewView and turns its page events, certificate errors,
 * navigations, JavaScript dialogs and permission requests into calls on that owning view.
 * UniWebViewWebView holds the rule lists (DomainConfig, and UrlRules with its SchemeRules) and the
 * callout and download switches, and the two clients read them through owner.webView whenever the
 * page asks. Load events reach the owner in a fixed order: onReset, then onUrl, then onProgress
 * and onError as they come, and finally onFinished. onFinished reports PageFinished only if no
 * error was recorded since the last start.
 */
package com.dralanix.uniwebview

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.CookieManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText

/** The domains whose certificate errors are let through. */
class DomainConfig {
    /**
     * Hosts are matched exactly against the host of a failing certificate's URL in
     * UniWebViewClient.onReceivedSslError, so a subdomain needs its own entry.
     */
    val allowedDomains = ArrayList<String>()
}

/** The URL schemes that carry messages to the game instead of pages. */
class SchemeRules {
    /**
     * Schemes are compared exactly with a navigation's scheme in shouldOverrideUrlLoading. A match
     * is sent to the game as MessageReceived with the whole URL and is never loaded.
     */
    val allowedSchemes = ArrayList<String>()
}

/** Which navigations the web view follows: scheme messages, and the hosts sub frames may go to. */
class UrlRules {
    val schemeRules = SchemeRules()
    /**
     * Hosts that navigations outside the main frame may load. Any other host, or a URL with no
     * host, is stopped by shouldOverrideUrlLoading.
     */
    val frameDomains = ArrayList<String>()
}

/** The web view of a [UniWebViewView], with the settings the game's commands change. */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class UniWebViewWebView(context: Context, owner: UniWebViewView) : WebView(context) {
    val domainConfig = DomainConfig()
    val urlRules = UrlRules()
    /**
     * Also set as the download listener in init. WebViewController.handleLongClick uses it to
     * download long-pressed images when it is enabled.
     */
    val downloader = Downloader(owner)
    /**
     * Read by WebViewController.handleLongClick: when false, every long click on the page is
     * consumed. It changes only through setCalloutEnabled.
     */
    var calloutOn = true
        private set
    /**
     * Read by handleLongClick and passed into each DownloadTask it starts from a long-pressed
     * image.
     */
    var downloadEventForContextMenu = false
        private set

    init {
        // JavaScript has to be on for WebViewController's evaluateJavascript calls and for the
        // page scripts whose alerts, confirms and prompts the chrome client shows.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Both clients get the owner rather than this web view, so every event they produce is
        // sent under the owner's game object name.
        webViewClient = UniWebViewClient(owner)
        webChromeClient = UniWebViewChromeClient(owner)
        setDownloadListener(downloader)
        setOnLongClickListener(ViewLongClickListener())
    }

    fun setCalloutEnabled(enabled: Boolean) {
        calloutOn = enabled
    }

    fun setSendDownloadEventForContextMenu(enabled: Boolean) {
        downloadEventForContextMenu = enabled
    }

    fun setDefaultFontSize(size: Int) {
        settings.defaultFontSize = size
    }

    /** Sets a cookie (value) for a domain (key). */
    @Suppress("UNCHECKED_CAST")
    fun setDomainPair(key: String, value: String) {
        // CookieManager.getInstance() is shared by the whole process, so the cookie applies to
        // every web view of the app, not only this one.
        val manager = CookieManager.getInstance()
        manager.setCookie(key, value, CookieValueCallback(manager, UnitValueCallback(key, 0), 0) as ValueCallback<Boolean>)
    }

    /** When off, drags over the page are consumed, so nothing is dropped into it. */
    fun setDragInteractionEnabled(enabled: Boolean) {
        // A listener that returns true claims every drag event, so the web view's own drop
        // handling never runs; null restores the default drag behavior.
        setOnDragListener(if (enabled) null else View.OnDragListener { _, _ -> true })
    }
}

/** Page loads, errors and navigations of one view, turned into the view's events. */
class UniWebViewClient(private val owner: UniWebViewView) : WebViewClient() {
    /**
     * onReset runs before onUrl so an error kept from the previous load can't block this load's
     * PageFinished. When the spinner switch is on, onUrl also shows the spinner.
     */
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        owner.onReset()
        owner.onUrl(url)
    }

    /**
     * The owner dismisses the spinner and sends PageFinished only when no error was recorded since
     * onPageStarted.
     */
    override fun onPageFinished(view: WebView, url: String) = owner.onFinished(url)

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Failures of images, scripts and other sub-resources are dropped. Only a failure of the
        // page itself reaches the game as PageErrorReceived and suppresses PageFinished.
        if (request.isForMainFrame) {
            owner.onError(WebErrorFactory.create(request.url.toString(), error.errorCode, error.description?.toString()))
        }
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        if (Uri.parse(error.url).host in owner.webView.domainConfig.allowedDomains) {
            handler.proceed()
        } else {
            // Cancelling stops the load, and the error is reported so the game learns why the page
            // did not open.
            handler.cancel()
            owner.onError(WebErrorFactory.create(error.url, error.primaryError, error.toString()))
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val rules = owner.webView.urlRules
        val url = request.url
        // Returning true for a message scheme keeps the web view from loading the URL; the game
        // gets it as a message instead.
        if (url.scheme in rules.schemeRules.allowedSchemes) {
            owner.sender.sendEventWithMessage(owner.name, JsEventType.MessageReceived, url.toString())
            return true
        }
        // Returning false lets the web view load. Main-frame navigations always load, and others
        // load only to a listed host. Example: with frameDomains ["a.com"], a sub frame going to
        // b.com gets true and is not loaded.
        return !request.isForMainFrame && url.host !in rules.frameDomains
    }
}

/** Load progress, the page's JavaScript dialogs and its permission requests. */
class UniWebViewChromeClient(private val owner: UniWebViewView) : WebChromeClient() {
    /**
     * view.url can still be null early in a load, so an empty URL is passed; onProgress sends only
     * the progress number anyway.
     */
    override fun onProgressChanged(view: WebView, newProgress: Int) = owner.onProgress(view.url ?: "", newProgress)

    /**
     * Returning true takes the dialog over from the web view, which then waits for result. The
     * dialog is not cancelable, so it closes only through its button, whose listener answers
     * result.
     */
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        AlertDialog.Builder(owner.activity).setMessage(message).setCancelable(false)
            .setPositiveButton(android.R.string.ok, JsResultClickListener(result, 0)).show()
        return true
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        // As with the alert, the dialog can close only through a button, and both buttons answer
        // the same result.
        AlertDialog.Builder(owner.activity).setMessage(message).setCancelable(false)
            .setPositiveButton(android.R.string.ok, JsResultClickListener(result, 1))
            .setNegativeButton(android.R.string.cancel, JsResultClickListener(result, 2)).show()
        return true
    }

    override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String?, result: JsPromptResult): Boolean {
        // The field starts with the page's default answer. The OK listener is given the field so
        // it can read what was typed when the button is pressed.
        val input = EditText(owner.activity).apply { setText(defaultValue) }
        AlertDialog.Builder(owner.activity).setMessage(message).setView(input).setCancelable(false)
            .setPositiveButton(android.R.string.ok, JsPromptClickListener(0, input, result))
            .setNegativeButton(android.R.string.cancel, JsResultClickListener(result, 2)).show()
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        // The message lists the requested resources one per line. The request stays pending until
        // one of the listeners grants or denies it.
        AlertDialog.Builder(owner.activity).setMessage(request.resources.joinToString("\n")).setCancelable(false)
            .setPositiveButton(android.R.string.ok, JsPromptClickListener(1, request, request.resources))
            .setNegativeButton(android.R.string.cancel, DialogButtonListener(0))
            .setOnCancelListener { request.deny() }.show()
    }
}
