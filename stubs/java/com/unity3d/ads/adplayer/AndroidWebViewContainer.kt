package com.unity3d.ads.adplayer

import android.webkit.WebView

/** Stand-in for an ads SDK's hidden web view container: the web view its actions run script in. */
internal class AndroidWebViewContainer(val webView: WebView)
