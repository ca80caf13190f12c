package update

import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Loads the MMP tracking URL in a headless web view after a self-update and logs when it is done.
 */
class MmpWebViewClient : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        Log.d("[AppUpdaterJobUtils]", "MMP Url Tracking done: $url")
    }
}
