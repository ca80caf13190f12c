/*
 * Adapts a WebView ValueCallback so a script result reaches WebViewController along with the game
 * object name and controller captured at construction; kind 0 goes to onJavaScriptResult, any
 * other kind to onJavaScriptCallbackResult.
 */
package com.dralanix.uniwebview;

import android.webkit.ValueCallback;

public final class StringValueCallback implements ValueCallback {
    public final WebViewController $callback;
    public final String $gameObjectName;
    public final int kind;

    public StringValueCallback(String gameObjectName, WebViewController callback, int kind) {
        this.kind = kind;
        this.$gameObjectName = gameObjectName;
        this.$callback = callback;
    }

    @Override 
    public final void onReceiveValue(Object value) {
        switch (this.kind) {
            case 0:
                // The value is cast to String, so a non-String result throws ClassCastException,
                // while null passes the cast unchanged.
                WebViewController.onJavaScriptResult(this.$gameObjectName, this.$callback, (String) value);
                return;
            default:
                WebViewController.onJavaScriptCallbackResult(this.$gameObjectName, this.$callback, (String) value);
                return;
        }
    }
}
