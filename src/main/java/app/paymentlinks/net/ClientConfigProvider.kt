/*
 * Builds an HttpRequestExecutor from the codec in PaymentLinksApi.jsonCodec and the configured
 * request and response timeouts, each null when any config link is absent.
 */
package app.paymentlinks.net

import app.http.HttpRequestExecutor
import com.solvivo.paymentlinks.config.ConfigManager

class ClientConfigProvider : () -> HttpRequestExecutor {
    override fun invoke(): HttpRequestExecutor = HttpRequestExecutor(
        PaymentLinksApi.jsonCodec.value,
        ConfigManager.sdkConfig?.settings?.network?.connection?.requestTimeout?.toLong(),
        ConfigManager.sdkConfig?.settings?.network?.connection?.responseTimeout?.toLong()
    )
}
