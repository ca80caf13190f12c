package model

import android.net.Uri
import kotlinx.serialization.Serializable

/** What the checkout page's return deep link (acnative-<app>://action?...) says. */
@Serializable
data class PluginState(
    val status: String?,
    val orderId: String?,
    val purchaseId: String?,
) {
    constructor(uri: Uri) : this(
        uri.getQueryParameter("status"),
        uri.getQueryParameter("orderId"),
        uri.getQueryParameter("purchaseId"),
    )
}
