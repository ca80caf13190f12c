package app.analytics.serialization

import kotlinx.serialization.Serializable

// Represents a DTO (Data Transfer Object) for analytic event data.
@Serializable
data class AnalyticEventRequestDTO(
    val eventName: String,
    val browserMode: String?,
    val reason: String?,
    val purchaseId: String?,
    val paymentStatus: String?,
    val playerId: String,
    val traceId: String,
    val sdkSessionId: String?,
    val errorCode: Int?,
    val eventTimeStamp: String,

    val packageName: String,
    val appVersion: String,
    // Device and environment details
    val deviceId: String,
    val deviceManufacturer: String,
    val deviceModel: String,
    val deviceLanguage: String,
    // Screen density (DPI).
    val screenDpi: String,
    val screenHeight: Int,
    val screenWidth: Int,
    val deviceOrientation: String,
    val devicePlatform: String,
    val devicePlatformVersion: String,
    val engineName: String,
    val engineVersion: String?,
    // Version of the SDK used for the analytics event.
    val sdkVersion: String,
    val environment: String
) {
    /**
     * No property has a default value, so decoding requires every key, the nullable ones included;
     * null is accepted only where the type is nullable.
     */
    companion object {

    }
}
