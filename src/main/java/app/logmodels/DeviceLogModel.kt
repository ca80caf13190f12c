/*
 * Serializable, immutable record of five device strings; each property name becomes a serialized
 * key.
 */
package app.logmodels

import kotlinx.serialization.Serializable

@Serializable
data class DeviceLogModel(
    val language: String,
    val screen: String,
    val deviceId: String,
    val deviceModel: String,
    val deviceManufacturer: String
)
