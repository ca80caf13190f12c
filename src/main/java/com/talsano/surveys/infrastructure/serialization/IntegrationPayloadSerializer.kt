/*
 * Writes or reads a JsonElement directly instead of using the normal encoder calls, so only a Json
 * encoder or decoder can use it; any other format fails with a SerializationException. On reading,
 * the primitive's own shape picks the Kotlin type: quoted text stays a String, and unquoted tokens
 * are tried as a boolean, then a whole number, then a decimal.
 */
package com.talsano.surveys.infrastructure.serialization

import com.talsano.surveys.IntegrationPayload
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Writes an [IntegrationPayload] as the bare JSON primitive it wraps (string, number or boolean)
 * and reads it back the same way.
 */
internal object IntegrationPayloadSerializer : KSerializer<IntegrationPayload> {

    /**
     * STRING is only a descriptor label. The value actually written may be a JSON number or
     * boolean token.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("com.talsano.surveys.IntegrationPayload", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: IntegrationPayload) {
        val jsonEncoder = encoder as? JsonEncoder
            ?: throw SerializationException("IntegrationPayload can only be written as JSON")
        // A value of any other type is written via toString, so it comes back as a String, not its
        // original type.
        val element = when (val payload = value.value) {
            is String -> JsonPrimitive(payload)
            is Number -> JsonPrimitive(payload)
            is Boolean -> JsonPrimitive(payload)
            else -> JsonPrimitive(payload.toString())
        }
        jsonEncoder.encodeJsonElement(element)
    }

    override fun deserialize(decoder: Decoder): IntegrationPayload {
        val jsonDecoder = decoder as? JsonDecoder
            ?: throw SerializationException("IntegrationPayload can only be read from JSON")
        val primitive = jsonDecoder.decodeJsonElement() as? JsonPrimitive
            ?: throw SerializationException("IntegrationPayload must be a JSON primitive")
        // The order matters. isString comes first so a quoted "true" or "42" stays a String, and
        // longOrNull comes before doubleOrNull so 42 becomes a Long while 4.2 becomes a Double. A
        // JSON null matches none of the branches and throws.
        return when {
            primitive.isString -> IntegrationPayload(primitive.content)
            primitive.booleanOrNull != null -> IntegrationPayload(primitive.booleanOrNull!!)
            primitive.longOrNull != null -> IntegrationPayload(primitive.longOrNull!!)
            primitive.doubleOrNull != null -> IntegrationPayload(primitive.doubleOrNull!!)
            else -> throw SerializationException("Unsupported integration payload: $primitive")
        }
    }
}
