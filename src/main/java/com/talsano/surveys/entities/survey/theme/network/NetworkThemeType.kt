/*
 * Theme types known to the wire format; "micro" decodes to MICRO.
 */
package com.talsano.surveys.entities.survey.theme.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class NetworkThemeType {
    @SerialName("micro")
    MICRO,
}
