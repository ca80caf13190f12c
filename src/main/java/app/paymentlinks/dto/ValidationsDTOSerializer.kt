/*
 * Converts a ValidationsDTO made of two optional lists of strings. Both elements use one cached
 * serializers array, indexed like the descriptor, so the descriptor, childSerializers, decoding
 * and encoding all refer to the same list serializers. Decoding substitutes an empty list for any
 * element that never appears. Encoding leaves out an empty list unless the encoder asks for
 * defaults. As a result, an empty list and a missing element decode to the same value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.paymentlinks.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * Serializer for [ValidationsDTO]; absent elements fall back to empty lists.
 */
@OptIn(InternalSerializationApi::class)
@Suppress("DuplicatedCode")
object ValidationsDTOSerializer : GeneratedSerializer<ValidationsDTO> {
    /**
     * Index 0 serves purchaseId and index 1 serves parsedUrl; changing the order here shifts both
     * the descriptor and the decode branches.
     */
    private val serializers = arrayOf(
        ListSerializer(String.serializer()),
        ListSerializer(String.serializer())
    )

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.solvivo.paymentlinks.network.data.dto.response.ValidationsDTO") {
        element("purchaseId", serializers[0].descriptor, isOptional = true)
        element("parsedUrl", serializers[1].descriptor, isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        serializers[0],
        serializers[1]
    )

    override fun deserialize(decoder: Decoder): ValidationsDTO {
        val input = decoder.beginStructure(descriptor)
        var purchaseId: List<String>? = null
        var parsedUrl: List<String>? = null
        var bitMask = 0
        var loop = true

        while (loop) {
            when (val index = input.decodeElementIndex(descriptor)) {
                -1 -> loop = false
                0 -> {
                    // The list decoded so far is passed as the previous value in case this index
                    // is reported again.
                    purchaseId = input.decodeSerializableElement(descriptor, index, serializers[0], purchaseId)
                    bitMask = bitMask or 1
                }
                1 -> {
                    parsedUrl = input.decodeSerializableElement(descriptor, index, serializers[1], parsedUrl)
                    bitMask = bitMask or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }

        input.endStructure(descriptor)
        // Example: input containing only parsedUrl ["a"] yields an empty purchaseId and parsedUrl
        // ["a"].
        return ValidationsDTO(
            purchaseId ?: emptyList(),
            parsedUrl ?: emptyList()
        )
    }

    override fun serialize(encoder: Encoder, value: ValidationsDTO) {
        val output = encoder.beginStructure(descriptor)

        // List equality compares contents, so any empty list is skipped, whatever its
        // implementation.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.purchaseId != emptyList<String>()) {
            output.encodeSerializableElement(descriptor, 0, serializers[0], value.purchaseId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.parsedUrl != emptyList<String>()) {
            output.encodeSerializableElement(descriptor, 1, serializers[1], value.parsedUrl)
        }

        output.endStructure(descriptor)
    }
}
