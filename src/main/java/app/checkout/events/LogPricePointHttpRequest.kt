/*
 * Logs an outgoing price points HTTP request and attaches the request's curl form as a JSON string
 * parameter.
 */
package app.checkout.events

import app.logging.LogEvent
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import net.jalvovia.HttpRequest

internal data class LogPricePointHttpRequest(val request: HttpRequest) : LogEvent(
    template = "Price Points request: %s",
    message = "Price Points request",
    level = 4,
    parameters = *arrayOf("curl" to Json.encodeToJsonElement(String.serializer(), request.toCurl()))
) {
    /**
     * Replaces the fixed constructor message by formatting the template with the request's full
     * URL, or returns an empty string if the template is null.
     */
    override val message: String
        get() = template?.format(request.fullUrl()).orEmpty()
}
