package host

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.net.Uri
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.FrameLayout
import android.webkit.CookieManager
import java.time.Duration
import com.dralanix.uniwebview.ContentLayout
import com.dralanix.uniwebview.UniWebViewAuthenticationActivity
import com.dralanix.uniwebview.UniWebViewInterface
import com.dralanix.uniwebview.UniWebViewWebView
import com.sun.net.httpserver.HttpServer
import com.unity3d.player.UnityPlayer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetSocketAddress

/**
 * The game engine's calls to the web view plugin, through UniWebViewInterface: a view shown with a
 * transition that loads a local page (webview.page, served on 127.0.0.1), settings, a JavaScript
 * call, the page's prompt answered with webview.answer, a download, an animated move and resize,
 * a load with the spinner on, a page that fails to load, and the view hidden with a transition.
 * The game's events are printed as "[game] VIEW.Event(message)"; then an auth session and a
 * safe-browsing session. Under Robolectric the WebView is a shadow: it neither
 * fetches nor renders pages nor runs JavaScript, so the host plays the page's part by driving the
 * web view's client callbacks, as the shadow allows.
 */
object WebViewStart {
    private const val NAME = "WebView"

    fun run(activity: Activity) {
        val page = File(Host.prop("webview.page") ?: "src/example/data/webview.html").readBytes()
        val notes = "Notes downloaded from the local page.\n".toByteArray()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val body = if (exchange.requestURI.path.endsWith("notes.txt")) notes else page
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            drive(activity, "http://127.0.0.1:${server.address.port}/", String(page))
        } finally {
            server.stop(0)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the view's animation run its course (the main looper's clock is the host's). */
    private fun idleFor(seconds: Float) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong() + 100))

    private fun drive(activity: Activity, base: String, html: String) {
        UnityPlayer.currentActivity = activity
        shadowOf(activity).clearNextStartedActivities() // those of the parts run before
        UniWebViewInterface.init(NAME, 0, 0, 720, 1080)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val layout = content.getChildAt(content.childCount - 1) as ContentLayout
        val webView = layout.getChildAt(0) as UniWebViewWebView
        val shadow = shadowOf(webView)

        UniWebViewInterface.setFrame(NAME, 10, 20, 310, 440, 1f, 1f, "placed")
        UniWebViewInterface.setBackgroundColor(NAME, 0.16f, 0.44f, 0.59f, 1f)
        UniWebViewInterface.setCacheMode(NAME, 1)
        UniWebViewInterface.setDefaultFontSize(NAME, 20)
        UniWebViewInterface.addUrlScheme(NAME, "game")
        UniWebViewInterface.setAllowFileDownload(NAME, true)
        UniWebViewInterface.setDomainPair(NAME, base, "visits=1")
        Host.print("webview", "cookie for $base", CookieManager.getInstance().getCookie(base))
        Host.print("webview", "settings", "cacheMode=${webView.settings.cacheMode} defaultFontSize=" +
            "${webView.settings.defaultFontSize} background=#${Integer.toHexString(shadow.backgroundColor)}")

        // Faded in and slid up from the bottom edge over 0.3 s.
        UniWebViewInterface.show(NAME, true, 3, 0.3f, "shown")
        idleFor(0.3f)
        Host.print("webview", "show", "visible=${layout.visibility == android.view.View.VISIBLE}")

        shadow.performSuccessfulPageLoadClientCallbacks()
        UniWebViewInterface.load(NAME, base + "index.html")
        idle()
        Host.print("webview", "load", shadow.lastLoadedUrl)

        UniWebViewInterface.evaluateJavaScript(NAME, "document.title")
        Host.print("webview", "evaluateJavaScript", shadow.lastEvaluatedJavascript)
        // No JavaScript engine here: the host answers with the served page's title.
        shadow.lastEvaluatedJavascriptCallback.onReceiveValue("\"" + html.substringAfter("<title>").substringBefore("</title>") + "\"")

        val result = JsPromptResult { done -> Host.print("webview", "prompt answered", (done as JsPromptResult).stringResult) }
        shadow.webChromeClient.onJsPrompt(webView, base + "index.html", "Your name?", "guest", result)
        val dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        Host.savePng(dialog.window!!.decorView, "webview-prompt")
        (shadowOf(dialog).view as EditText).setText(Host.prop("webview.answer") ?: "Alex")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        Host.print("webview", "link game://close", webView.webViewClient.shouldOverrideUrlLoading(webView, request("game://close")))

        val sent = UnityPlayer.sent.size
        shadow.downloadListener.onDownloadStart(base + "notes.txt", "", "attachment; filename=\"notes.txt\"", "text/plain", 0)
        for (i in 0 until 500) {
            if (UnityPlayer.sent.size >= sent + 2) break
            Thread.sleep(10)
            idle()
        }
        UnityPlayer.sent.last().substringAfter("FileDownloadFinished(").removeSuffix(")").let {
            Host.print("webview", "downloaded", File(it).readText().trim())
        }

        UniWebViewInterface.animateTo(NAME, 40, 60, 680, 1000, 1f, 1f, 0.5f, 0.1f, "moved")
        idleFor(0.6f)
        val frame = webView.layoutParams as FrameLayout.LayoutParams
        Host.print("webview", "animateTo", "frame ${frame.leftMargin},${frame.topMargin} ${frame.width}x${frame.height}")

        // The shadow keeps the background color without drawing it, and draws no page.
        Host.saveScreen(activity, "webview")

        // A load with the spinner on: the host plays the page that starts, then finishes loading.
        UniWebViewInterface.setShowSpinnerWhileLoading(NAME, true)
        shadow.performNoPageLoadClientCallbacks()
        UniWebViewInterface.load(NAME, base + "index.html")
        val client = webView.webViewClient
        client.onPageStarted(webView, base + "index.html", null)
        val spinner = ShadowDialog.getLatestDialog()
        idle()
        Host.print("webview", "spinner", "showing=${spinner.isShowing}")
        Host.savePng(spinner.window!!.decorView, "webview-spinner")
        client.onPageFinished(webView, base + "index.html")
        Host.print("webview", "spinner", "showing=${spinner.isShowing}")
        UniWebViewInterface.setShowSpinnerWhileLoading(NAME, false)

        // A page that can't be had: the host reports the failure as the web view would.
        val missing = "http://127.0.0.1:1/missing.html"
        UniWebViewInterface.load(NAME, missing)
        client.onPageStarted(webView, missing, null)
        client.onReceivedError(webView, request(missing), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_CONNECT
            override fun getDescription() = "net::ERR_CONNECTION_REFUSED"
        })
        client.onPageFinished(webView, missing)

        UniWebViewInterface.hide(NAME, true, 0, 0.3f, "hidden")
        idleFor(0.3f)
        Host.print("webview", "hide", "visible=${layout.visibility == android.view.View.VISIBLE}")

        // The auth session: its activity opens the page in a Custom Tab; the host plays the browser
        // coming back on the session's scheme.
        UniWebViewInterface.authenticationInit("Auth", base + "index.html", "mygame")
        UniWebViewInterface.authenticationStart("Auth")
        val auth = Robolectric.buildActivity(UniWebViewAuthenticationActivity::class.java,
            shadowOf(activity).nextStartedActivity).setup()
        Host.print("webview", "auth tab", shadowOf(auth.get()).nextStartedActivity?.dataString)
        auth.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("mygame://done?code=42")))

        UniWebViewInterface.safeBrowsingInit("Browse", base + "index.html")
        UniWebViewInterface.safeBrowsingShow("Browse")
        idle() // delivers the tab service's connection when a browser offers one
        val tab = shadowOf(activity).nextStartedActivity
        Host.print("webview", "safe browsing", tab?.let { "Custom Tab opens: ${it.dataString} (${it.`package`})" }
            ?: "no Custom Tabs service, nothing opens")
        Host.print("webview", "events", UnityPlayer.sent.size)
    }

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }
}
