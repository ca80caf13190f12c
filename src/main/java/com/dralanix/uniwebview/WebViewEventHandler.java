/*
 * Receives callbacks while a page loads: a reset, an error, the current URL, and progress given as
 * an int per URL.
 */
package com.dralanix.uniwebview;

// 网页加载过程中的事件回调。
public interface WebViewEventHandler {
    void onReset();
    void onError(WebViewError webViewError);
    void onUrl(String url);
    void onProgress(String url, int progress);
}
