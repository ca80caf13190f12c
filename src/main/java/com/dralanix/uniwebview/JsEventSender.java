/*
 * Delivers an event of a given JsEventType to the web view with the given name, carrying either a
 * text message or a WebViewError.
 */
package com.dralanix.uniwebview;

// 向指定网页视图发送带消息或带错误的事件。
public interface JsEventSender {
    void sendEventWithError(String webViewName, JsEventType eventType, WebViewError webViewError);
    void sendEventWithMessage(String webViewName, JsEventType eventType, String message);
}
