/*
 * Groups a device's identity, model, platform details and screen information into one value.
 */
package com.solvivo.paymentlinks.models

/**
 * Only deviceId can be reassigned after construction.
 */
data class DeviceInfoModel(
    var deviceId: String,
    val deviceModel: String,
    /**
     * Device manufacturer name
     */
    val deviceManufacturer: String,
    /**
     * Platform name
     */
    val platform: String,
    val platformVersion: String,
    val screenInfoModel: ScreenInfoModel
)
