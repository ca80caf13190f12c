/*
 * Log event for initialization that fails on an incorrect configuration. It attaches the
 * configuration, when present, and the failure reason as JSON-encoded entries.
 */
package app.checkout.events

import app.logging.LogEvent
import com.solvivo.paymentlinks.models.ConfigModel
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal data class LogBootConfigFail (
    private val configModel: ConfigModel?,
    private val errorMessage: String,
) : LogEvent(
    "Initialization failed due to an incorrect configuration: %s. Reason: %s",
    null,
    3,
    configModel?.let {
        "configModel" to Json.encodeToJsonElement(it)
    },
    "errorMessage" to Json.encodeToJsonElement(errorMessage)
)
