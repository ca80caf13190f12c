package com.talsano.surveys.traits

import kotlinx.serialization.Serializable

/**
 * A visitor attribute set by the host app (user_id and user_key are the credentials).
 * timestampMs is when it was set; throttledToMs is set by the attributes throttle after copy().
 */
@Serializable
data class UserTrait @JvmOverloads constructor(
    val key: String,
    val value: String?,
    var timestampMs: Long? = null,
) {
    var throttledToMs: Long? = null
}
