/*
 * Maps the flag to over-scroll mode: true always allows over-scroll, false never does.
 */
package com.dralanix.uniwebview

import android.view.View

class OverScrollSetter(val enabled: Boolean) : ((UniWebViewView) -> Unit) {
    override operator fun invoke(webView: UniWebViewView) {
        webView.webView.overScrollMode = if (enabled)  View.OVER_SCROLL_ALWAYS else View.OVER_SCROLL_NEVER
    }
}
