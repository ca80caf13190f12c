package com.dralanix.uniwebview;

import android.webkit.ValueCallback;

import kotlin.Unit;

// 接收 Unit 结果，连同保存的字符串按 kind 转交处理。
public final class UnitValueCallback implements ValueCallback {
    public final String text;
    public final int kind;

    /**
     * The constructor takes text first, then kind.
     */
    public UnitValueCallback(String text, int kind) {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public void onReceiveValue(Object value) {
        // value is cast to Unit, and null passes through. Any kind other than 0 calls logCookieChanged.
        switch (kind) {
            case 0: {
                PluginCallbacks.logCookieStored(text, (Unit) value);
                break;
            }
            default: {
                PluginCallbacks.logCookieChanged(text, (Unit) value);
                break;
            }
        }
    }
}
