package app.analytics.serialization

import P7.j_2

import T7.b0_2

import U7.B_2
import U7.e_2
import U7.o_2

import logging.LogEvent

import com.solvivo.paymentlinks.config.ConfigManager

import io.sentry.config.a_2

import java.util.ArrayList
import java.util.LinkedHashMap

import kotlin.Pair
import kotlin.collections.q_2

@j_2(LogEventRequestDTOSerializer::class)
data class LogEventRequestDTO(
    val timestamp: String,
    val message: String,
    val severity: String,
    val data: o_2?,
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
     * This constructor is used by the serializer. Fields come in nullable, and the presence mask
     * decides which of them count as set.
     */
    constructor(
        specifiedFields: Int,
        timestamp: String?,
        message: String?,
        severity: String?,
        data: o_2?,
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
        timestamp = run {
            // Every field without a default value must have been decoded
            if (65367 != (specifiedFields and 0xff57)) {
                // 65367 is 0xffff minus 8, 32 and 128, so it holds all sixteen bits except data,
                // errorCode and engineVersion. Any other missing bit sends the mask and descriptor
                // to b0_2.k.
                b0_2.k(specifiedFields, 65367, LogEventRequestDTOSerializer.descriptor)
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
     * Fields come from the event plus state held by ConfigManager. A null event gives an empty
     * message, severity "none" and null data. A null configModel stores the text "null" as
     * checkoutPublicKey, so that field stays non-null.
     */
    constructor(event: LogEvent?, errorCode: Int?, traceId: String) : this(
        timestamp = a_2.c(),
        message = event?.message as String? ?: "",
        severity = when (event?.level) {
            // Levels outside 1 to 4 also map to "none".
            1 -> "fatal"
            2 -> "error"
            3 -> "warning"
            4 -> "info"
            else -> "none"
        },
        data = event?.let { it.data as Array<Pair<String, o_2>> }?.takeIf { it.isNotEmpty() }?.let { pairs ->
            val list = ArrayList<o_2>()
            // Keys keep their insertion order, and a repeated key keeps its last value. An empty
            // pair array yields null data rather than an empty map.
            val map = LinkedHashMap<String, o_2>()
            for ((key, element) in q_2.r(pairs) as ArrayList<Pair<String, o_2>>) {
                map.put(key, element)
            }
            list.add(B_2(map))
            e_2(list)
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
