/*
 * Builds a serializable request body for one log event with sixteen fields, and can be constructed
 * two ways. The constructor that takes an event, an error code and a trace id stamps the current
 * time. It fills message, severity and data from the event, and fills the package, session, device
 * and key fields from ConfigManager. The constructor that takes a bit mask is the one the decoder
 * calls after reading the fields. It checks the mask, then unwraps each required value and leaves
 * data, errorCode and engineVersion null when their bits are clear.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.analytics.serialization




import app.logging.LogEvent
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.internal.throwMissingFieldException

import com.solvivo.paymentlinks.config.ConfigManager


import java.util.ArrayList
import java.util.LinkedHashMap

import kotlin.Pair

@Serializable
data class LogEventRequestDTO(
    val timestamp: String,
    val message: String,
    val severity: String,
    val data: JsonElement?,
    val packageName: String,
    val errorCode: Int?,
    val sdkVersion: String,
    val engineVersion: String?,
    val engineName: String,
    val traceId: String,
    val sdkSessionId: String,
    val deviceId: String,
    val checkoutPublicKey: String,
    val customerId: String,
    val devicePlatform: String,
    val devicePlatformVersion: String
) {
    /**
     * The mask check sits inside the timestamp argument, so it runs before any of the !! unwraps
     * below can fail.
     */
    constructor(
        specifiedFields: Int,
        timestamp: String?,
        message: String?,
        severity: String?,
        data: JsonElement?,
        packageName: String?,
        errorCode: Int?,
        sdkVersion: String?,
        engineVersion: String?,
        engineName: String?,
        traceId: String?,
        sdkSessionId: String?,
        deviceId: String?,
        checkoutPublicKey: String?,
        customerId: String?,
        devicePlatform: String?,
        devicePlatformVersion: String?
    ) : this(
        timestamp = kotlin.run {
            // Every field without a default value must have been decoded
            if (65367 != (specifiedFields and 0xff57)) {
                // 65367 is 0xffff minus 8, 32 and 128, so it holds all sixteen bits except data,
                // errorCode and engineVersion. Any other missing bit sends the mask and descriptor
                // to throwMissingFieldException.
                throwMissingFieldException(specifiedFields, 65367, LogEventRequestDTO.serializer().descriptor)
            }
            timestamp!!
        },
        message = message!!,
        severity = severity!!,
        data = if ((specifiedFields and 8) == 0) null else data,
        packageName = packageName!!,
        errorCode = if ((specifiedFields and 0x20) == 0) null else errorCode,
        sdkVersion = sdkVersion!!,
        engineVersion = if ((specifiedFields and 0x80) == 0) null else engineVersion,
        engineName = engineName!!,
        traceId = traceId!!,
        sdkSessionId = sdkSessionId!!,
        deviceId = deviceId!!,
        checkoutPublicKey = checkoutPublicKey!!,
        customerId = customerId!!,
        devicePlatform = devicePlatform!!,
        devicePlatformVersion = devicePlatformVersion!!
    )

    /**
     * Instant.toString gives the time as ISO-8601 UTC text.
     */
    constructor(event: LogEvent?, errorCode: Int?, traceId: String) : this(
        timestamp = java.time.Instant.now().toString(),
        message = event?.message as String? ?: "",
        severity = when (event?.level) {
            // Levels 1 to 4 map to fatal, error, warning and info. A null event or any other
            // level, such as 0 or 5, gives none.
            1 -> "fatal"
            2 -> "error"
            3 -> "warning"
            4 -> "info"
            else -> "none"
        },
        data = event?.data?.takeIf { it.isNotEmpty() }?.let { pairs ->
            val list = ArrayList<JsonElement>()
            val map = LinkedHashMap<String, JsonElement>()
            // A repeated key keeps its first position in the map but takes the later element.
            for ((key, element) in pairs.toList()) {
                map.put(key, element)
            }
            list.add(JsonObject(map))
            JsonArray(list)
        },
        packageName = ConfigManager.versionInfoModel.packageName,
        errorCode = errorCode,
        sdkVersion = ConfigManager.sessionInfo.engineSdkVersion,
        engineVersion = ConfigManager.sessionInfo.engineVersion,
        engineName = ConfigManager.sessionInfo.engineName,
        traceId = traceId,
        sdkSessionId = ConfigManager.sessionInfo.sessionId,
        deviceId = ConfigManager.deviceInfoModel.deviceId,
        checkoutPublicKey = ConfigManager.configModel?.checkoutPublicKey ?: "null",
        customerId = ConfigManager.sessionInfo.customerId,
        devicePlatform = ConfigManager.deviceInfoModel.platform,
        devicePlatformVersion = ConfigManager.deviceInfoModel.platformVersion
    )
}
