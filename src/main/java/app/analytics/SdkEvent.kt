package app.analytics

import com.solvivo.paymentlinks.config.ConfigManager

/**
 * An analytics event sent to the backend's events URL (AnalyticHandler.logEvent).
 */
abstract class SdkEvent(val level: Int) {
    abstract val eventName: String
    open val purchaseId: String? = null
    open val reasonCode: Int? = null
    open val statusCode: Int? = null
    open val browserMode: String? get() = ConfigManager.sdkConfig?.settings?.presentation?.browserMode?.value
}
