/*
 * Function object that formats one query entry as key=value, URL-encoding both key and value with
 * UTF-8 as form data, so a space becomes +.
 */
package net.jalvovia

import java.net.URLEncoder
import kotlin.text.Charsets

internal object QueryParamEncoder : (Map.Entry<String, String>) -> CharSequence {
    override fun invoke(entry: Map.Entry<String, String>) =
            URLEncoder.encode(entry.key, Charsets.UTF_8.name()) + "=" + URLEncoder.encode(entry.value, Charsets.UTF_8.name())
}
