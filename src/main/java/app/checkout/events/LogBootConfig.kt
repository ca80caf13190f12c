/*
 * Log event for starting initialization. When a configuration is present, it is JSON-encoded under
 * the configModel key.
 */
package app.checkout.events

import app.logging.LogEvent
import com.solvivo.paymentlinks.models.ConfigModel
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal data class LogBootConfig (
    private val configModel: ConfigModel?,
) : LogEvent(
    "Initializing: %s",
    null,
    4,
    configModel?.let {
        "configModel" to Json.encodeToJsonElement(it)
    }
)
