package com.talsano.surveys.infrastructure.serialization

import kotlinx.serialization.json.Json

/**
 * The one Json configuration of the SDK: unknown keys from the backend are skipped, and default
 * values (such as a body's fixed version) are written.
 */
object JsonSerializationProvider {
    @JvmStatic
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        coerceInputValues = true
    }
}
