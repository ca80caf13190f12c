package com.talsano.surveys.infrastructure.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "visit" of an answer: where and in which language the survey was answered.
 */
@Serializable
data class VisitData(
    val platform: String = "android",
    @SerialName("os_version")
    val osVersion: String,
    @SerialName("sdk_version")
    val sdkVersion: String,
    val language: String?,
)
