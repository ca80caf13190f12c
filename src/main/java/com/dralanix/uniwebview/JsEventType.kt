package com.dralanix.uniwebview

/** The events the plugin sends to the game; each name is the method the game object receives. */
enum class JsEventType {
    PageStarted,
    PageProgressChanged,
    PageFinished,
    PageErrorReceived,
    MessageReceived,
    EvalJavaScriptFinished,
    AddJavaScriptFinished,
    FileDownloadStarted,
    FileDownloadFinished,
    FileDownloadErrorReceived,
    AnimateToFinished,
    ShowTransitionFinished,
    HideTransitionFinished,
    SafeBrowsingFinished,
    AuthFinished,
    AuthErrorReceived,
}
