/*
 * A serializable request body whose public no-argument constructor always sets platform to the
 * fixed "mobile" value.
 */
package com.talsano.surveys.workspace.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class InstalledRequestBody private constructor(
    @SerialName("platform")
    val platform: String
) {
    constructor() : this(PLATFORM)
}

private const val PLATFORM = "mobile"
