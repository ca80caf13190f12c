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
import com.dralanix.uniwebview.ContentLayout
import com.dralanix.uniwebview.UniWebViewAuthenticationActivity
import com.dralanix.uniwebview.UniWebViewInterface
import com.dralanix.uniwebview.UniWebViewWebView
import com.sun.net.httpserver.HttpServer
import com.unity3d.player.UnityPlayer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.net.InetSocketAddress

/**
 * The game engine's calls to the web view plugin, through UniWebViewInterface: a view that loads a
 * local page (webview.page, served on 127.0.0.1), settings, a JavaScript call, the page's prompt
 * answered with webview.answer, a download, and a page that fails to load. The game's events are
 * printed as "[game] VIEW.Event(message)"; then an auth session and a safe-browsing session. Under Robolectric the WebView is a shadow: it neither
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

    private fun drive(activity: Activity, base: String, html: String) {
        UnityPlayer.currentActivity = activity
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
        Host.print("webview", "settings", "cacheMode=${webView.settings.cacheMode} defaultFontSize=" +
            "${webView.settings.defaultFontSize} background=#${Integer.toHexString(shadow.backgroundColor)}")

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

        // The shadow keeps the background color without drawing it, and draws no page.
        Host.saveScreen(activity, "webview")

        // A page that can't be had: the host reports the failure as the web view would.
        val missing = "http://127.0.0.1:1/missing.html"
        shadow.performNoPageLoadClientCallbacks()
        UniWebViewInterface.load(NAME, missing)
        val client = webView.webViewClient
        client.onPageStarted(webView, missing, null)
        client.onReceivedError(webView, request(missing), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_CONNECT
            override fun getDescription() = "net::ERR_CONNECTION_REFUSED"
        })
        client.onPageFinished(webView, missing)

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
        Host.print("webview", "safe browsing", "no Custom Tabs service here, nothing opened: " +
            (shadowOf(activity).nextStartedActivity == null))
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
