/*
 * Converts a CancelSessionResponseDTO in which each element may be absent or explicitly null.
 * Decoding accepts the elements in any order and leaves missing ones null, so an empty object
 * yields both fields null and never raises a missing-field error. Encoding writes an element only
 * when its value is non-null or the encoder asks for defaults. With default encoder settings, a
 * null value is therefore left out rather than written as null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.paymentlinks.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * Serializer for [CancelSessionResponseDTO]; both elements are optional and nullable.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
@Suppress("DuplicatedCode")
object CancelSessionResponseDTOSerializer : GeneratedSerializer<CancelSessionResponseDTO> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.solvivo.paymentlinks.network.data.dto.response.CancelSessionResponseDTO") {
        element("isOrderCancelled", Boolean.serializer().nullable.descriptor, isOptional = true)
        element("message", String.serializer().nullable.descriptor, isOptional = true)
    }

    /**
     * The nullable wrappers match the nullable descriptors: index 0 is a Boolean and index 1 is a
     * String.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Boolean.serializer().nullable,
        String.serializer().nullable
    )

    override fun deserialize(decoder: Decoder): CancelSessionResponseDTO {
        val input = decoder.beginStructure(descriptor)
        // Absent elements keep these null starting values, which are also the constructor
        // defaults, so no missing-field check follows the loop.
        var isOrderCancelled: Boolean? = null
        var message: String? = null
        var bitMask = 0
        var loop = true

        while (loop) {
            when (val index = input.decodeElementIndex(descriptor)) {
                -1 -> loop = false
                0 -> {
                    // decodeNullableSerializableElement handles an explicit null itself, so the
                    // plain Boolean serializer is enough here.
                    isOrderCancelled = input.decodeNullableSerializableElement(descriptor, index, Boolean.serializer(), isOrderCancelled)
                    bitMask = bitMask or 1
                }
                1 -> {
                    message = input.decodeNullableSerializableElement(descriptor, index, String.serializer(), message)
                    bitMask = bitMask or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }

        input.endStructure(descriptor)
        return CancelSessionResponseDTO(
            isOrderCancelled,
            message
        )
    }

    override fun serialize(encoder: Encoder, value: CancelSessionResponseDTO) {
        val output = encoder.beginStructure(descriptor)

        // shouldEncodeElementDefault lets the format force defaults to be written; otherwise a
        // null value, which equals the default, is skipped.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.isOrderCancelled != null) {
            output.encodeNullableSerializableElement(descriptor, 0, Boolean.serializer(), value.isOrderCancelled)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.message != null) {
            output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.message)
        }

        output.endStructure(descriptor)
    }
}
