package com.dralanix.uniwebview

import org.json.JSONObject

/** A web error as the game gets it: domain, code, message and extra values (e.g. "failingURL"). */
class WebViewError(val domain: String, val code: String, val message: String, val extra: Map<String, String>?) {
    fun toJson(): String = JSONObject().apply {
        put("domain", domain)
        put("code", code)
        put("message", message)
        extra?.let { put("extra", JSONObject(it)) }
    }.toString()
}
