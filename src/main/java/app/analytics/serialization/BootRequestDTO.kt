/*
 * Holds the device, customer and environment details sent in a boot request as a serializable data
 * class. Only environment and packageName may be null. The secondary constructor lets callers
 * leave out the SDK version, platform and API level, and fills them with fixed Android values.
 */
package app.analytics.serialization

import kotlinx.serialization.Serializable

@Serializable
data class BootRequestDTO(
    val environment: String?,
    val language: String,
    val customerId: String,
    val deviceId: String,
    val screen: String,
    val deviceModel: String,
    val deviceManufacturer: String,
    val packageName: String?,
    val sdkV: String,
    val sdkType: String,
    val platform: String,
    val apiLevel: String,
) {
    /**
     * Callers using this constructor cannot choose sdkV, platform or apiLevel; only the primary
     * constructor sets them.
     */
    constructor(
        environment: String?,
        language: String,
        customerId: String,
        deviceId: String,
        screen: String,
        deviceModel: String,
        deviceManufacturer: String,
        packageName: String?,
        sdkType: String
    ) : this(
        environment = environment,
        language = language,
        customerId = customerId,
        deviceId = deviceId,
        screen = screen,
        deviceModel = deviceModel,
        deviceManufacturer = deviceManufacturer,
        packageName = packageName,
        sdkV = "Android 1.6.0",
        sdkType = sdkType,
        platform = "Android",
        apiLevel = "2"
    )

    companion object {

    }
}
