package com.dralanix.uniwebview;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

// 接收 CookieManager 操作的布尔结果，按 kind 转交处理。
public final class CookieValueCallback implements ValueCallback {
    public final int kind;
    public final CookieManager manager;
    public final ValueCallback callback;

    public CookieValueCallback(CookieManager manager, ValueCallback callback, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * raw must be a Boolean. A null passes through as null, since the cast does not unbox. Both
     * kinds pass the same manager, callback and value, and only the CookieFlusher method differs.
     */
    @Override
    public void onReceiveValue(Object raw) {
        switch (kind) {
            case 0: {
                CookieFlusher.onCookieSet(manager, callback, (Boolean) raw);
                break;
            }
            default: {
                CookieFlusher.onCookieChanged(manager, callback, (Boolean) raw);
                break;
            }
        }
    }
}
