package com.dralanix.uniwebview

import android.webkit.CookieManager
import android.webkit.ValueCallback

/** The web views' cookies: each change is written to storage before its caller hears of it. */
object CookieFlusher {
    /** A cookie was set ([value]: whether it was taken): stored, then the caller told. */
    @JvmStatic
    fun onCookieSet(manager: CookieManager, callback: ValueCallback<Unit>, value: Boolean?) {
        manager.flush()
        callback.onReceiveValue(Unit)
    }

    /** The other cookie changes (kinds other than 0) end the same way. */
    @JvmStatic
    fun onCookieChanged(manager: CookieManager, callback: ValueCallback<Unit>, value: Boolean?) = onCookieSet(manager, callback, value)
}
