/*
 * Converts an integration payload to and from a single JSON scalar. Reading accepts only a string,
 * number or boolean and wraps it in IntegrationPayload. Writing emits the wrapped value as is, or
 * JSON null for a null payload.
 */
package com.talsano.surveys.infrastructure.serialization

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import com.talsano.surveys.IntegrationPayload

internal class IntegrationPayloadJsonAdapter : JsonAdapter<IntegrationPayload>() {

        @FromJson
        override fun fromJson(reader: JsonReader): IntegrationPayload {
            return when (val value = reader.readJsonValue()) {
                is String -> IntegrationPayload(value)
                is Number -> IntegrationPayload(value)
                is Boolean -> IntegrationPayload(value)
                else -> {
                    // Objects, arrays and JSON null all end here. For null, the let is skipped, so
                    // the message reads "Unsupported type: null".
                    throw JsonDataException("Unsupported type: ${value?.let { it::class.java.name }}")
                }
            }
        }

        @ToJson
        override fun toJson(writer: JsonWriter, payload: IntegrationPayload?) {
            writer.jsonValue(payload?.value)
        }
}
