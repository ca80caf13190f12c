/*
 * Presentation options whose three fields all have defaults, so serialized input may omit any of
 * them.
 */
package app.paymentlinks.dto

import app.checkout.events.BrowserMode
import kotlinx.serialization.Serializable

@Serializable
data class PresentationDTO(
    val overrideConfig: Boolean = false,
    val browserMode: BrowserMode = BrowserMode.BROWSER_MODE_TWA,
    val useCheckoutWrapper: Boolean = false,
)
