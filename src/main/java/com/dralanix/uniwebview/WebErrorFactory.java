/*
 * Builds a WebViewError from an optional URL, an int error code and an optional message, turning
 * nulls into empty or absent values.
 */
package com.dralanix.uniwebview;

import java.util.HashMap;

// 用错误码和消息构造错误对象；有出错地址时放入 "failingURL"。
public final class WebErrorFactory {
    public static WebViewError create(String url, int errorCode, String errorMessage) {
        // Stays empty unless a URL is given.
        HashMap<String, String> extra = new HashMap<>();

        if (url != null) {
            extra.put("failingURL", url);
        }

        // The code is written in decimal, so -2 becomes "-2"; a null message becomes "", and extra
        // is passed as null rather than an empty map when url was null.
        return new WebViewError("", String.valueOf(errorCode),
                errorMessage == null ? "" : errorMessage, extra.isEmpty() ? null : extra);
    }
}
