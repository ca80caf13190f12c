/*
 * Request body serialized with one platform field, always filled from the PLATFORM constant
 * because the only public constructor takes no arguments.
 */
package com.talsano.surveys.infrastructure.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class InstalledRequestBody private constructor(
    @SerialName("platform")
    val platform: String
) {
    constructor() : this(PLATFORM)
}

private const val PLATFORM = "mobile"
