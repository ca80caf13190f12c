package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

/** Sends events to the game: the game object named after the web view gets the event's method. */
class MessageSender : JsEventSender {
    fun send(webViewName: String, eventType: JsEventType, message: String) =
        sendEventWithMessage(webViewName, eventType, message)

    override fun sendEventWithMessage(webViewName: String, eventType: JsEventType, message: String) {
        UnityPlayer.UnitySendMessage(webViewName, eventType.name, message)
    }

    override fun sendEventWithError(webViewName: String, eventType: JsEventType, webViewError: WebViewError) {
        UnityPlayer.UnitySendMessage(webViewName, eventType.name, webViewError.toJson())
    }
}
