package app.checkout.events

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How the checkout page is shown; value is the name used by the boot config and setBrowserMode. */
@Serializable
enum class BrowserMode(val value: String) {
    @SerialName("twa") BROWSER_MODE_TWA("twa"),
    @SerialName("cct") BROWSER_MODE_CCT("cct"),
    @SerialName("external") BROWSER_MODE_EXTERNAL("external"),
    @SerialName("webview") BROWSER_MODE_WEBVIEW("webview"),
}
