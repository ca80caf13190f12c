/*
 * Converts PathsDTO, ten String elements, to and from a kotlinx.serialization format by hand.
 * deserialize records each element it meets as a bit in a mask and, after the structure ends,
 * substitutes the default for every element whose bit is clear. serialize leaves out each element
 * whose value equals that default unless the encoder requests defaults. Nine defaults are the
 * empty string and logUrl's is a fixed URL; these constants are repeated in deserialize, serialize
 * and PathsDTO, so all three must change together. No element is required, so empty input yields a
 * PathsDTO made entirely of defaults.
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
internal object PathsDTOSerializer : GeneratedSerializer<PathsDTO> {
    /**
     * Every element is marked optional, and the element order gives the indices 0 to 9 that
     * childSerializers, deserialize and serialize rely on.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.solvivo.paymentlinks.network.data.dto.response.PathsDTO", this, 10).apply {
        addElement("baseUrl", true)
        addElement("cancelPath", true)
        addElement("pricePointsPath", true)
        addElement("orderAwardAckPath", true)
        addElement("orderNonAwardAckPath", true)
        addElement("getOrderPath", true)
        addElement("manageSubscriptionsPath", true)
        addElement("wrapperUrl", true)
        addElement("logUrl", true)
        addElement("eventsUrl", true)
    }

    @Suppress("EXTERNAL_SERIALIZER_USELESS")
    override fun childSerializers() = arrayOf<KSerializer<*>>(String.serializer(), String.serializer(), String.serializer(), String.serializer(), String.serializer(), String.serializer(), String.serializer(), String.serializer(), String.serializer(), String.serializer())

    override fun deserialize(decoder: Decoder): PathsDTO {
        val composite: CompositeDecoder = decoder.beginStructure(descriptor)
        var bitMask: Int = 0
        // Locals start null and become non-null only when their element is decoded, since
        // decodeStringElement returns a non-null String.
        var baseUrl: String? = null
        var cancelPath: String? = null
        var pricePointsPath: String? = null
        var orderAwardAckPath: String? = null
        var orderNonAwardAckPath: String? = null
        var getOrderPath: String? = null
        var manageSubscriptionsPath: String? = null
        var wrapperUrl: String? = null
        var logUrl: String? = null
        var eventsUrl: String? = null
        var decoding: Boolean = true
        while (decoding) {
            val index: Int = composite.decodeElementIndex(descriptor)
            when (index) {
                0 -> {
                    // Each branch assigns the local before setting its bit, so a set bit
                    // guarantees a non-null local. A repeated key overwrites the earlier string.
                    baseUrl = composite.decodeStringElement(descriptor, 0)
                    bitMask = bitMask or 1
                }

                1 -> {
                    cancelPath = composite.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or 2
                }

                2 -> {
                    pricePointsPath = composite.decodeStringElement(descriptor, 2)
                    bitMask = bitMask or 4
                }

                3 -> {
                    orderAwardAckPath = composite.decodeStringElement(descriptor, 3)
                    bitMask = bitMask or 8
                }

                4 -> {
                    orderNonAwardAckPath = composite.decodeStringElement(descriptor, 4)
                    bitMask = bitMask or 16
                }

                5 -> {
                    getOrderPath = composite.decodeStringElement(descriptor, 5)
                    bitMask = bitMask or 32
                }

                6 -> {
                    manageSubscriptionsPath = composite.decodeStringElement(descriptor, 6)
                    bitMask = bitMask or 64
                }

                7 -> {
                    wrapperUrl = composite.decodeStringElement(descriptor, 7)
                    bitMask = bitMask or 128
                }

                8 -> {
                    logUrl = composite.decodeStringElement(descriptor, 8)
                    bitMask = bitMask or 256
                }

                9 -> {
                    eventsUrl = composite.decodeStringElement(descriptor, 9)
                    bitMask = bitMask or 512
                }

                -1 -> decoding = false
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // Example: input containing only baseUrl x gives bitMask 1, so baseUrl is x, logUrl takes
        // its URL default and the other eight become empty strings. The !! runs only for elements
        // whose bit is set.
        @Suppress("UNCHECKED_CAST")
        return PathsDTO(
            baseUrl = if (bitMask and 1 == 0) "" else baseUrl!!,
            cancelPath = if (bitMask and 2 == 0) "" else cancelPath!!,
            pricePointsPath = if (bitMask and 4 == 0) "" else pricePointsPath!!,
            orderAwardAckPath = if (bitMask and 8 == 0) "" else orderAwardAckPath!!,
            orderNonAwardAckPath = if (bitMask and 16 == 0) "" else orderNonAwardAckPath!!,
            getOrderPath = if (bitMask and 32 == 0) "" else getOrderPath!!,
            manageSubscriptionsPath = if (bitMask and 64 == 0) "" else manageSubscriptionsPath!!,
            wrapperUrl = if (bitMask and 128 == 0) "" else wrapperUrl!!,
            logUrl = if (bitMask and 256 == 0) "https://logs.example/dev/src/app.ts" else logUrl!!,
            eventsUrl = if (bitMask and 512 == 0) "" else eventsUrl!!
        )
    }

    @Suppress("EXTERNAL_SERIALIZER_USELESS")
    override fun serialize(encoder: Encoder, value: PathsDTO) {
        val composite: CompositeEncoder = encoder.beginStructure(descriptor)
        // An explicitly empty string is treated like the default and omitted when defaults are
        // off. Decoding restores the empty string, so the value round-trips.
        if ((composite.shouldEncodeElementDefault(descriptor, 0)) || (value.baseUrl != "")) composite.encodeStringElement(descriptor, 0, value.baseUrl)
        if ((composite.shouldEncodeElementDefault(descriptor, 1)) || (value.cancelPath != "")) composite.encodeStringElement(descriptor, 1, value.cancelPath)
        if ((composite.shouldEncodeElementDefault(descriptor, 2)) || (value.pricePointsPath != "")) composite.encodeStringElement(descriptor, 2, value.pricePointsPath)
        if ((composite.shouldEncodeElementDefault(descriptor, 3)) || (value.orderAwardAckPath != "")) composite.encodeStringElement(descriptor, 3, value.orderAwardAckPath)
        if ((composite.shouldEncodeElementDefault(descriptor, 4)) || (value.orderNonAwardAckPath != "")) composite.encodeStringElement(descriptor, 4, value.orderNonAwardAckPath)
        if ((composite.shouldEncodeElementDefault(descriptor, 5)) || (value.getOrderPath != "")) composite.encodeStringElement(descriptor, 5, value.getOrderPath)
        if ((composite.shouldEncodeElementDefault(descriptor, 6)) || (value.manageSubscriptionsPath != "")) composite.encodeStringElement(descriptor, 6, value.manageSubscriptionsPath)
        if ((composite.shouldEncodeElementDefault(descriptor, 7)) || (value.wrapperUrl != "")) composite.encodeStringElement(descriptor, 7, value.wrapperUrl)
        // This comparison constant must match the one used in deserialize; if they differed, an
        // omitted logUrl would come back as a different URL.
        if ((composite.shouldEncodeElementDefault(descriptor, 8)) || (value.logUrl != "https://logs.example/dev/src/app.ts")) composite.encodeStringElement(descriptor, 8, value.logUrl)
        if ((composite.shouldEncodeElementDefault(descriptor, 9)) || (value.eventsUrl != "")) composite.encodeStringElement(descriptor, 9, value.eventsUrl)
        composite.endStructure(descriptor)
    }
}
