/*
 * Converts a ConfigEntry that holds two integer timeouts, one for the request and one for the
 * response, and substitutes 30000 for either one the input leaves out. Decoding records which
 * indices were read in a bit mask. The mask, not the decoded value, decides whether the default
 * applies, so an explicit 0 in the input is kept. Encoding leaves out a timeout equal to 30000
 * unless the encoder asks for defaults. Such an omitted value still comes back as 30000, because
 * decoding supplies the same default.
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
 * Serializer for [ConfigEntry]; both timeouts default to 30000 when absent.
 */
@OptIn(InternalSerializationApi::class)
@Suppress("DuplicatedCode")
object ConnectionDTOSerializer : GeneratedSerializer<ConfigEntry> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.solvivo.paymentlinks.network.data.dto.response.ConnectionDTO") {
        element("requestTimeout", Int.serializer().descriptor, isOptional = true)
        element("responseTimeout", Int.serializer().descriptor, isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Int.serializer(),
        Int.serializer()
    )

    override fun deserialize(decoder: Decoder): ConfigEntry {
        val input = decoder.beginStructure(descriptor)
        // Zero is only a placeholder; the mask check below decides whether it is replaced by the
        // default.
        var requestTimeout = 0
        var responseTimeout = 0
        var bitMask = 0
        var loop = true

        while (loop) {
            when (val index = input.decodeElementIndex(descriptor)) {
                -1 -> loop = false
                0 -> {
                    requestTimeout = input.decodeIntElement(descriptor, index)
                    bitMask = bitMask or 1
                }
                1 -> {
                    responseTimeout = input.decodeIntElement(descriptor, index)
                    bitMask = bitMask or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }

        input.endStructure(descriptor)
        return ConfigEntry(
            if ((bitMask and 1) == 0) 30000 else requestTimeout,
            if ((bitMask and 2) == 0) 30000 else responseTimeout
        )
    }

    override fun serialize(encoder: Encoder, value: ConfigEntry) {
        val output = encoder.beginStructure(descriptor)

        // This comparison constant must equal the decode default above, or omitted values would
        // come back with a different timeout.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.requestTimeout != 30000) {
            output.encodeIntElement(descriptor, 0, value.requestTimeout)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.responseTimeout != 30000) {
            output.encodeIntElement(descriptor, 1, value.responseTimeout)
        }

        output.endStructure(descriptor)
    }
}
