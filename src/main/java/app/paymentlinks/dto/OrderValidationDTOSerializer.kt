/*
 * Converts OrderValidationDTO, three Int settings, to and from a kotlinx.serialization format by
 * hand. Every element is optional: deserialize tracks in a bitmask which of timeout, rate and
 * retry appeared, and fills the missing ones with 90_000, 400 and 6. serialize omits any value
 * equal to its constant unless the encoder requests defaults. The constants appear in both methods
 * and must stay equal, or an omitted value would decode to a different number.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.paymentlinks.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object OrderValidationDTOSerializer : GeneratedSerializer<OrderValidationDTO> {
    /**
     * All three elements are marked optional, so deserialize has no missing-field check.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.solvivo.paymentlinks.network.data.dto.response.OrderValidationDTO", this, 3).apply {
        addElement("timeout", true)
        addElement("rate", true)
        addElement("retry", true)
    }

    @Suppress("EXTERNAL_SERIALIZER_USELESS")
    override fun childSerializers() = arrayOf<KSerializer<*>>(Int.serializer(), Int.serializer(), Int.serializer())

    override fun deserialize(decoder: Decoder): OrderValidationDTO {
        val composite: CompositeDecoder = decoder.beginStructure(descriptor)
        var bitMask: Int = 0
        // Placeholder values: a zero here never reaches the result, because an unset bit selects
        // the default instead.
        var timeout: Int = 0
        var rate: Int = 0
        var retry: Int = 0
        var decoding: Boolean = true
        while (decoding) {
            val index: Int = composite.decodeElementIndex(descriptor)
            when (index) {
                0 -> {
                    timeout = composite.decodeIntElement(descriptor, 0)
                    bitMask = bitMask or 1
                }

                1 -> {
                    rate = composite.decodeIntElement(descriptor, 1)
                    bitMask = bitMask or 2
                }

                2 -> {
                    retry = composite.decodeIntElement(descriptor, 2)
                    bitMask = bitMask or 4
                }

                -1 -> decoding = false
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // Example: input containing only rate 500 gives bitMask 2, so the result is timeout
        // 90_000, rate 500 and retry 6.
        @Suppress("UNCHECKED_CAST")
        return OrderValidationDTO(
            timeout = if (bitMask and 1 == 0) 90_000 else timeout,
            rate = if (bitMask and 2 == 0) 400 else rate,
            retry = if (bitMask and 4 == 0) 6 else retry
        )
    }

    @Suppress("EXTERNAL_SERIALIZER_USELESS")
    override fun serialize(encoder: Encoder, value: OrderValidationDTO) {
        val composite: CompositeEncoder = encoder.beginStructure(descriptor)
        // Encoding that same object with defaults off writes only rate, which decodes back to the
        // same three values.
        if ((composite.shouldEncodeElementDefault(descriptor, 0)) || (value.timeout != 90_000)) composite.encodeIntElement(descriptor, 0, value.timeout)
        if ((composite.shouldEncodeElementDefault(descriptor, 1)) || (value.rate != 400)) composite.encodeIntElement(descriptor, 1, value.rate)
        if ((composite.shouldEncodeElementDefault(descriptor, 2)) || (value.retry != 6)) composite.encodeIntElement(descriptor, 2, value.retry)
        composite.endStructure(descriptor)
    }
}
