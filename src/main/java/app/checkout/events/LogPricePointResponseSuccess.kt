/*
 * Log event for a successful price points response, with the whole DTO JSON-encoded under
 * pricePoints. Unlike the other log events, its field is public.
 */
package app.checkout.events

import app.logging.LogEvent
import app.paymentlinks.dto.PricePointsDTO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

internal data class LogPricePointResponseSuccess(
     val response: PricePointsDTO,
) : LogEvent(
    "Price Points response: %s",
    "Price Points response",
    4,
    "pricePoints" to Json.encodeToJsonElement(response)
)
