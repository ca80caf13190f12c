/*
 * Converts a LogsDTO that has a single optional string element. Decoding leaves the severity null
 * until the element is read and falls back to "none" if it never appears. Encoding skips a value
 * equal to "none" unless the encoder asks for defaults, so the decode fallback and the encode
 * comparison must stay the same string.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.paymentlinks.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * Serializer for [LogsDTO]; the severity defaults to "none" when absent.
 */
@OptIn(InternalSerializationApi::class)
@Suppress("DuplicatedCode")
object LogsDTOSerializer : GeneratedSerializer<LogsDTO> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.solvivo.paymentlinks.network.data.dto.response.LogsDTO") {
        element("severity", String.serializer().descriptor, isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer()
    )

    override fun deserialize(decoder: Decoder): LogsDTO {
        val input = decoder.beginStructure(descriptor)
        var severity: String? = null
        var bitMask = 0
        var loop = true

        while (loop) {
            when (val index = input.decodeElementIndex(descriptor)) {
                -1 -> loop = false
                0 -> {
                    // decodeStringElement reads a non-null string; any index other than 0 is
                    // rejected as unknown.
                    severity = input.decodeStringElement(descriptor, index)
                    bitMask = bitMask or 1
                }
                else -> throw UnknownFieldException(index)
            }
        }

        input.endStructure(descriptor)
        // Example: an empty object leaves severity null, which produces LogsDTO("none").
        return LogsDTO(
            severity ?: "none"
        )
    }

    override fun serialize(encoder: Encoder, value: LogsDTO) {
        val output = encoder.beginStructure(descriptor)

        if (output.shouldEncodeElementDefault(descriptor, 0) || value.severity != "none") {
            output.encodeStringElement(descriptor, 0, value.severity)
        }

        output.endStructure(descriptor)
    }
}
