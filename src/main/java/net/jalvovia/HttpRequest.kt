/*
 * Describes one HTTP call and renders it either as a full URL or as a curl command line; toCurl
 * relies on fullUrl for its address.
 */
package net.jalvovia

data class HttpRequest(
    val method: String,
    val url: String,
    val headers: Map<String, String> = emptyMap(),
    val body: String? = null,
    val query: Map<String, String> = emptyMap()
) {
    fun fullUrl(): String {
        if (query.isEmpty()) return url

        // Drops entries with a blank key or a blank value, then encodes each remaining entry as
        // key=value and joins them with &.
        val q = query.entries
                .filter { it.key.isNotBlank() && !it.value.isNullOrBlank() }
                .joinToString("&", transform = QueryParamEncoder)

        if (q.isBlank()) return url

        val hashIndex = url.indexOf('#')
        // The query goes before any fragment, so "a#f" with query "x=1" becomes "a?x=1#f".
        return if (hashIndex >= 0) {
            val base = url.substring(0, hashIndex)
            val frag = url.substring(hashIndex)
            "$base?$q$frag"
        } else {
            "$url?$q"
        }
    }

    fun toCurl(): String {
        val sb = StringBuilder()
        sb.append("curl -X $method")
        sb.append(" '${fullUrl()}'")
        headers.forEach { (k, v) -> sb.append(" \\\n  -H '$k: $v'") }
        body?.let { sb.append(" \\\n  -d '$it'") }
        return sb.toString()
    }
}
