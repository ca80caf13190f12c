/*
 * Logs the start of order validation after checkout closes, recording whichever of the config,
 * rate, timeout and count values the caller knows.
 */
package app.checkout.events

import app.logging.LogEvent
import com.solvivo.paymentlinks.models.ConfigModel
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Each nullable argument becomes a named pair only when it is non-null, and otherwise its slot in
 * the array is null. The config model is encoded to JSON text, while each integer becomes a JSON
 * number element.
 */
internal data class LogOrderValidationStart(val configModel: ConfigModel?, val rate: Int?, val timeout: Int?, val count: Int?) : LogEvent(
    template = "Checkout closed. Validating order",
    message = "Checkout closed. Validating order",
    level = 4,
    parameters = *arrayOf(
        configModel?.let { "configModel" to Json.encodeToString(ConfigModel.serializer(), configModel) },
        rate?.let { "rate" to Json.encodeToJsonElement(Int.serializer(), rate) },
        timeout?.let { "timeout" to Json.encodeToJsonElement(Int.serializer(), timeout) },
        count?.let { "count" to  Json.encodeToJsonElement(Int.serializer(), count)})
)
